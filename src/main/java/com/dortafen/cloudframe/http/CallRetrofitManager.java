/*
 * Signs every outgoing HTTP request and builds the shared OkHttp client and Retrofit instance that
 * services are created from. One application interceptor collects the request's parameters into a
 * key-sorted map, adds a timestamp (and for some paths the device id), concatenates each key and
 * value, appends a secret and puts the MD5 of that string in a "sign" header. Which parameters are
 * read and which secret is used depends on the URL path: activation and sign-in form posts, file
 * uploads, or any other GET or POST. A lazily created singleton holds the client and Retrofit
 * objects, so all services share one signing and timeout setup.
 */
package com.dortafen.cloudframe.http;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.hyphenate.easeim.Constant;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CallRetrofitManager {

    /**
     * Retrofit's baseUrl rejects a URL that does not end in "/", so keep the trailing slash when
     * changing this value.
     */
    public static String URL = "http://cloud.example/apiv2/";
    public static String WEATHER_ICON_URL = "http://cdn.cloud.example/weather/";
    private Retrofit mRetrofit;
    private OkHttpClient mOkHttpClient;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    private CallRetrofitManager() {
        /**
         * 创建okHttpClient对象
         */
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                String sub = "\r\nContent-Type: application/octet-stream\r\n";
                int i = message.indexOf(sub);
                int a = i;
                String msg = null;
                if (i != -1){
                    for (int j = i + 53; j < message.length(); j++){
                        if (message.charAt(j) == '\r'){
                            a = j;
                            break;
                        }
                    }
                    msg = message.substring(0, a + 2);
                }
                String time = mSimpleDateFormat.format(System.currentTimeMillis());
            }
        };
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor pass traffic through without logging; raise the level
        // to see requests and responses at the network layer.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Runs as an application interceptor, so it sees each call once, before redirects and
        // retries, and passes a rebuilt request carrying the extra headers down the chain.
        mOkHttpClient = builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder newBuilder;
                Request request = chain.request();
                RequestBody body = request.body();
                HttpUrl url = request.url();
                newBuilder = request.newBuilder();
                String path = url.uri().getPath();
                // A TreeMap orders keys alphabetically, so the string that is hashed does not
                // depend on the order parameters were added; a repeated name keeps only its last
                // value.
                TreeMap<String, String> map = new TreeMap<>();
                StringBuilder sb = new StringBuilder();

                String device_id = String.valueOf(Constant.ID);

                // The same timestamp goes into the hashed string and into the "timestamp" header,
                // so the server can rebuild the exact string it signs.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                String device_secret = "";
                String sign = "";
                if (path.contains("device/device_active") || path.contains("device/signin")) {
                    // These two paths require a FormBody or no body at all; any other body type
                    // throws ClassCastException here.
                    FormBody formBody = (FormBody) body;
                    if (formBody != null) {
                        int size = formBody.size();
                        for (int i = 0; i < size; i++) {
                            // Empty values are left out of the signed map, so the server must skip
                            // empty fields in the same way.
                            if (!formBody.encodedValue(i).isEmpty()) {
                                if (formBody.encodedName(i).equals("device_secret")) {
                                    // The per-device secret for these paths comes from the form
                                    // itself and is appended at the end of the hashed string,
                                    // after all key/value pairs.
                                    device_secret = EncodeUtils.urlDecode(formBody.encodedValue(i));
                                }
                                map.put(formBody.encodedName(i), EncodeUtils.urlDecode(formBody.encodedValue(i)));
                            }
                        }
                    }
                    // Only sign-in adds device_id to the signed map and the headers; activation
                    // signs just its form fields plus the timestamp.
                    if (path.contains("device/signin")) {
                        map.put("device_id", device_id);
                    }
                    map.put("timestamp", timeStamp);
                    Set<Map.Entry<String, String>> entrys = map.entrySet();
                    for (Map.Entry<String, String> entry : entrys) {
                        sb.append(entry.getKey()).append(entry.getValue());
                    }
                    // Example: fields {a=1, b=2}, timestamp 100 and secret s give
                    // "a1b2timestamp100s", and its MD5 hex becomes the sign.
                    sign = EncryptUtils.encryptMD5ToString(sb.append(device_secret).toString());
                    if (path.contains("device/signin")) {
                        newBuilder.addHeader("device_id", device_id);
                    }
                } else if (path.contains("device/uploadFile")) {
                    // The upload path requires a MultipartBody or null; the file part itself is
                    // never hashed (see addBodyParams).
                    MultipartBody multipartBody = (MultipartBody) body;
                    if (multipartBody != null){
                        addBodyParams(multipartBody, map);
                    }
                    map.put("timestamp", timeStamp);
                    Set<Map.Entry<String, String>> entrys = map.entrySet();
                    for (Map.Entry<String, String> entry : entrys){
                        // Here the secret is read from the collected multipart fields rather than
                        // straight from the body, and it is URL-decoded a second time.
                        if (entry.getKey().equals("device_secret")){
                            device_secret = EncodeUtils.urlDecode(entry.getValue());
                        }
                        sb.append(entry.getKey()).append(entry.getValue());
                    }
                    sign = EncryptUtils.encryptMD5ToString(sb.append(device_secret).toString());
                } else {
                    // Every other path takes GET query parameters or POST form/multipart fields
                    // and signs them with the shared Constant.GENERATE_SECRET instead of a
                    // per-device secret.
                    if ("GET".equals(request.method())) {
                        int querySize = url.querySize();
                        for (int i = 0; i < querySize; i++) {
                            String name = url.queryParameterName(i);
                            String value = url.queryParameterValue(i);
                            if (!value.isEmpty()) {
                                map.put(name, value);
                            }
                        }
                    } else if ("POST".equals(request.method())) {
                        // contentLength() returns -1 when the length is unknown and 0 for an empty
                        // body; both cases sign no body fields.
                        if (body != null && body.contentLength() > 0) {
                            if (body instanceof FormBody){
                                FormBody formBody = (FormBody) body;

                                addBodyParams(formBody, map);

                            } else if (body instanceof MultipartBody){ // 获取上传文件中的参数
                                MultipartBody multipartBody = (MultipartBody) body;
                                addBodyParams(multipartBody, map);
                            }
                        }
                    }
                    // device_id and timestamp are put after the body fields, so they replace any
                    // body field with the same name.
                    map.put("device_id", device_id);

                    map.put("timestamp", timeStamp);
                    Set<Map.Entry<String, String>> entrys = map.entrySet();
                    for (Map.Entry<String, String> entry : entrys) {
                        sb.append(entry.getKey()).append(entry.getValue());
                    }
                    sign = EncryptUtils.encryptMD5ToString(sb.append(Constant.GENERATE_SECRET).toString());

                    newBuilder.addHeader("device_id", device_id);
                }
                // The timestamp and sign headers are added on every path; device_id is added only
                // for sign-in and the general path.
                newBuilder.addHeader("timestamp", timeStamp);
                newBuilder.addHeader("sign", sign);
                return chain.proceed(newBuilder.build());
            }
        }).addNetworkInterceptor(loggingInterceptor)
                .readTimeout(15, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .build();
        /**
         * 创建retrofit对象
         */
        mRetrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())//设置数据解析器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Copies each non-empty form field into the map, URL-decoding the encoded value so the
     * signature covers the plain text.
     */
    private void addBodyParams(FormBody formBody, TreeMap<String, String> map) {
        int size = formBody.size();
        for (int i = 0; i < size; i++) {
            if (!formBody.encodedValue(i).isEmpty()) {
                map.put(formBody.encodedName(i), EncodeUtils.urlDecode(formBody.encodedValue(i)));
            }
        }
    }

    /**
     * Reads each part's Content-Disposition to find its field name, writes the part's body into a
     * buffer and stores it as UTF-8 text; parts with no headers or no Content-Disposition are
     * skipped.
     */
    private void addBodyParams(MultipartBody multipartBody, TreeMap<String, String> map){
        List<MultipartBody.Part> parts = multipartBody.parts();
        for (MultipartBody.Part part : parts){
            Headers headers = part.headers();
            RequestBody body = part.body();
            if (headers != null) {
                String contentDisposition = headers.get("Content-Disposition");
                if (contentDisposition != null){
                    String[] split = contentDisposition.split(";");
                    for (String s : split){
                        s = s.trim();
                        // Anchoring at "^name=" matches the name token but not a filename="..."
                        // token of the same header.
                        if (RegexUtils.isMatch("^name=\".+\"", s)){
                            String key = s.replaceAll("^name=\"(.+)\"", "$1");
                            // The part named upload_file is excluded, so file bytes are never read
                            // into the signature.
                            if ("upload_file".equals(key)){
                                break;
                            }
                            Buffer buffer = new Buffer();
                            try {
                                // If writing fails, the buffer may be empty, and an empty content
                                // string is then left out of the map.
                                body.writeTo(buffer);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String content = buffer.readUtf8();
                            if (!content.isEmpty()) {
                                map.put(key, EncodeUtils.urlDecode(content));
                            }
                            // Only the first name token of each part is used.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The holder class is initialised on its first use, so the instance is built lazily, and the
     * JVM's class-initialisation locking makes that happen once, even across threads.
     */
    public static CallRetrofitManager getInstance() {
        return OkHttpUtilsHolder.INSTANCE;
    }

    private static class OkHttpUtilsHolder {
        private static final CallRetrofitManager INSTANCE = new CallRetrofitManager();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Each service proxy uses the shared client, so its calls go through the signing interceptor
     * and the 15-second timeouts.
     */
    public <T> T createService(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }
}
