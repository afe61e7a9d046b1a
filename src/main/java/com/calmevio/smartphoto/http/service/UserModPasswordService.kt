/*
 * Declares a Retrofit call that POSTs a user id, the current and new passwords and a company name
 * as form fields to user/userModPassword, returning the raw response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserModPasswordService {

    @FormUrlEncoded
    @POST("user/userModPassword")
    fun userModPassword(@Field("userId") userId: Int,
                        @Field("userPassword") userPassword: String,
                        @Field("userNewPassword") userNewPassword: String,
                        @Field("company_name") company_name: String): Observable<ResponseBody>
}
