/*
 * Declares a Retrofit form POST to device/acceptBind. It sends the user id, device id, the
 * acceptBind answer and the company name, and emits the raw response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AcceptBindService {
    @FormUrlEncoded
    @POST("device/acceptBind")
    fun acceptBind(
        @Field("user_id") user_id: Int,
        @Field("device_id") device_id: Int,

        @Field("acceptBind") acceptBind: String,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>
}
