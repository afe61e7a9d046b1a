/*
 * Declares a Retrofit form POST to device/flow that sends the user id, device id and company name
 * and emits the raw reply body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FlowService {
    @FormUrlEncoded
    @POST("device/flow")
    fun flow(
        @Field("user_id") user_id: Int,
        @Field("device_id") device_id: Int,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>

}
