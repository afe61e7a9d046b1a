/*
 * Declares a Retrofit form POST to user/signin. It sends the user name, password, FCM token,
 * platform and company name, and emits the raw reply for the caller to parse.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SigninService {
    @FormUrlEncoded
    @POST("user/signin")
    fun signin(
        @Field("userName") userName: String,
        @Field("userPassword") userPassword: String,
        @Field("user_fcm_token") user_fcm_token: String,
        @Field("user_platform") user_platform: String,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>
}
