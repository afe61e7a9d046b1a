/*
 * Declares a Retrofit call that POSTs a user id, a new email address, an email code and a company
 * name as form fields to user/userModUserEmail, returning the raw response.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserModUserEmailService {

    @FormUrlEncoded
    @POST("user/userModUserEmail")
    fun userModUserEmail(@Field("userId") userId: Int,
                         @Field("userNewEmail") userNewEmail: String,
                         @Field("userEmailCode") userEmailCode: String,
                         @Field("company_name") company_name: String): Observable<ResponseBody>
}
