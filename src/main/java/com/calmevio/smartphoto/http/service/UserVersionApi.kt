/*
 * Declares a Retrofit call that POSTs an apk id and a company name as form fields to user/version,
 * returning the unparsed response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserVersionApi {

    @FormUrlEncoded
    @POST("user/version")
    fun userVersion(@Field("apk_id") apk_id: String,
                    @Field("company_name") company_name: String
    ): Observable<ResponseBody>

}
