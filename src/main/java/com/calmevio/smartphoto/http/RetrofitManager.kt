/*
 * Builds one shared OkHttp client and Retrofit instance when the object is first used, and every
 * request through that client passes an interceptor that signs it. The interceptor copies form or
 * multipart fields into a key-sorted map and adds a timestamp. On paths other than UUID
 * registration or sign-in it also adds the user id. It then joins each key and value in order,
 * appends a secret, hashes the result with MD5 and sends the hash as a "sign" header with the
 * timestamp. getService builds API proxies on the shared Retrofit, which converts with Gson and
 * returns RxJava2 types.
 */
package com.calmevio.smartphoto.http

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.calmevio.smartphoto.common.User
import java.util.ArrayList
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {

    /**
     * The smartphoto.api.url system property overrides the default, and Retrofit rejects a base
     * URL that does not end with a slash.
     */
    private val baseUrl = System.getProperty("smartphoto.api.url", "http://api.vendor.example/apiv2/")
    const val WEATHER_ICON_URL = "http://openweathermap.org/img/w/"

    /**
     * This is assigned once in init and is public, so other code can reuse the same client and its
     * signing interceptor.
     */
    lateinit var mOkHttpClient: OkHttpClient
    private lateinit var mRetrofit : Retrofit

    init {

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        mOkHttpClient = OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    val requestBody = request.body()
                    val url = request.url()
                    var newBuilder = request.newBuilder()
                    // Only the path is used, so the query string does not affect which signing
                    // branch is chosen.
                    val urlStr = url.uri().path


                    // TreeMap sorts keys in natural String order, which fixes the signed string;
                    // for example, fields b=2 and a=1 with timestamp 5 give "a1b2timestamp5"
                    // before the secret.
                    val bodyParams = TreeMap<String, String>()

                    // Sign = MD5 of the sorted key/value pairs followed by the user secret or access token
                    val preSign = StringBuilder()
                    var sign: String
                    val timestamp = System.currentTimeMillis().toString()

                    // Registration and sign-in carry no user_id, and the secret is taken from the
                    // request's own user_secret field; if that field is absent, nothing is
                    // appended.
                    if (urlStr.contains("user/userRegisterByUuid") || urlStr.contains("user/signinByUuid")) {
                        var userSecret = ""
                        if (requestBody is FormBody) {
                            addBodyParams(requestBody, bodyParams)
                        } else if (requestBody is MultipartBody) {
                            addBodyParams(requestBody, bodyParams)
                        }

                        // This is set after the body fields, so a body field named timestamp is
                        // replaced by the value that also goes into the header.
                        bodyParams["timestamp"] = timestamp
                        for ((key, value) in bodyParams) {
                            if (key == "user_secret") {
                                userSecret = value
                            }
                            preSign.append(key)
                            preSign.append(value)
                        }
                        preSign.append(userSecret)
                        sign = EncryptUtils.encryptMD5ToString(preSign.toString())
                    } else {
                        if (requestBody is FormBody) {
                            addBodyParams(requestBody, bodyParams)
                        } else if (requestBody is MultipartBody) {
                            addBodyParams(requestBody, bodyParams)
                        }

                        // These overwrite any body fields with the same names, and this branch
                        // signs with User.accessToken instead of a body secret.
                        bodyParams["user_id"] = User.id.toString()
                        bodyParams["timestamp"] = timestamp

                        for ((key, value) in bodyParams) {
                            preSign.append(key)
                            preSign.append(value)
                            LogUtils.dTag("okhttp", "key:${key} === value:$value")
                        }
                        preSign.append(User.accessToken)
                        sign = EncryptUtils.encryptMD5ToString(preSign.toString())
                        LogUtils.dTag("okhttp", "sign == $sign")
                        newBuilder.addHeader("user_id", User.id.toString())
                    }

                    newBuilder
                        .addHeader("timestamp", timestamp)
                        .addHeader("sign", sign)

                    return chain.proceed(newBuilder.build())
                }
            })
            .addNetworkInterceptor(loggingInterceptor)
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .writeTimeout(15000, TimeUnit.MILLISECONDS)
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .build()

        // This must run after mOkHttpClient is built, because Retrofit sends every call through
        // that client.
        mRetrofit = Retrofit.Builder()
            .client(mOkHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun <T> getService(service: Class<T>): T {
        return mRetrofit.create(service)
    }



    /**
     * Empty values are skipped, so they never enter the signature, and the other values are
     * URL-decoded so the plain text is signed.
     */
    private fun addBodyParams(formBody: FormBody, bodyParams: TreeMap<String, String>) {
        for (i in 0 until formBody.size()) {
            if (formBody.encodedValue(i).isEmpty()) {
                continue
            }
            bodyParams[formBody.encodedName(i)] = EncodeUtils.urlDecode(formBody.encodedValue(i))
        }
    }

    /**
     * The first pass serializes the whole body and collects names from Content-Disposition lines
     * in order. The second pass reads each part and pairs it with a name by index.
     */
    private fun addBodyParams(multipartBody: MultipartBody, bodyParams: TreeMap<String, String>) {
        val paramsNames = ArrayList<String>()
        val buffer = Buffer()
        multipartBody.writeTo(buffer)
        val utf8String = buffer.readUtf8()
        val splitBody = utf8String.split("\n")
        for (s in splitBody) {
            if (s.contains("Content-Disposition")) {
                // For example, the header line for a field named title becomes "title\r", and the
                // trailing carriage return is removed when the name is used.
                val name = s.replace("Content-Disposition: form-data; name=", "").replace("\"", "")
                paramsNames.add(name)
            }
        }


        val partList = multipartBody.parts()
        for (i in partList.indices) {

            val body = partList[i].body()
            // contentLength returns -1 when the length is unknown, so such parts still pass this
            // check and are read.
            if (body.contentLength() < Int.MAX_VALUE) {
                val buffer = Buffer()
                body.writeTo(buffer)
                val utf8Str = buffer.readUtf8()
                // Empty parts and parts with no matching parsed name are skipped.
                if (paramsNames.size > i && utf8Str.isNotEmpty()) {
                    val name = paramsNames[i].replace("\r", "")
                    bodyParams[name] = EncodeUtils.urlDecode(utf8Str)
                }

            } else {
                if (paramsNames.size > i) {

                }
            }
        }
    }
}
