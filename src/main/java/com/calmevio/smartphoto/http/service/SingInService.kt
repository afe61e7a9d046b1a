/*
 * Declares two overloads for user/signinByUuid. One is a form post with the user secret, FCM
 * token, platform and company name. The other posts a RequestBody the caller builds.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SingInService {
    @FormUrlEncoded
    @POST("user/signinByUuid")
    fun singByUUID(
        @Field("user_secret") user_secret: String,
        @Field("user_fcm_token") user_fcm_token: String,
        @Field("user_platform") user_platform: String,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>

    @POST("user/signinByUuid")
    fun singByUUID(@Body body: RequestBody): Observable<ResponseBody>

}
