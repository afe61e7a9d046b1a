/*
 * Declares a Retrofit call that POSTs a user id, a new user name and a company name as form fields
 * to user/userModUserName, returning the raw response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserModUserNameService {

    @FormUrlEncoded
    @POST("user/userModUserName")
    fun userModUserName(@Field("userId") userId: Int,
                        @Field("userNewName") userNewName: String,
                        @Field("company_name") company_name: String): Observable<ResponseBody>
}
