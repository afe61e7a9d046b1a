/*
 * Declares a Retrofit call that registers a user by POSTing a name, password, email, email code
 * and company name as form fields to user/userRegister, returning the unparsed response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserRegisterService {

    @FormUrlEncoded
    @POST("user/userRegister")
    fun userRegister(@Field("userName") userName: String,
                     @Field("userPassword") userPassword: String,
                     @Field("userEmail") userEmail: String,
                     @Field("userEmailCode") userEmailCode: String,
                     @Field("company_name") company_name: String
    ): Observable<ResponseBody>


}
