/*
 * Declares a Retrofit call that POSTs a new password, an email, an email code and a company name
 * as form fields to user/userResetPassword, returning the raw response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserResetPasswordService {

    @FormUrlEncoded
    @POST("user/userResetPassword")
    fun userResetPassword(@Field("userPassword") userPassword: String,
                          @Field("userEmail") userEmail: String,
                          @Field("userEmailCode") userEmailCode: String,
                          @Field("company_name") company_name: String): Observable<ResponseBody>
}
