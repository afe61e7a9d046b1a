/*
 * Declares a Retrofit GET to email/emailVerificationCode. The email, type and company name go in
 * the query string, not in a form body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface EmailVerificationCodeService {

    @GET("email/emailVerificationCode")
    fun emailVerificationCode(
        @Query("userEmail") userEmail: String,
        @Query("type") type: String,
        @Query("company_name") company_name: String
    ): Observable<ResponseBody>

}
