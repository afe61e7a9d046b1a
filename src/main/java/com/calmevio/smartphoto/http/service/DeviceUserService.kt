/*
 * Declares a Retrofit form POST to device/device_user that sends a device id and company name and
 * emits the raw response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeviceUserService {
    @FormUrlEncoded
    @POST("device/device_user")
    fun deviceUser(
        @Field("device_id") device_id: Int,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>
}
