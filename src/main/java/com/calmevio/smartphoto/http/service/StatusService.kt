/*
 * Declares a Retrofit form POST to user/status with a user id, device id and status string. Unlike
 * DeviceStatusService.status, it sends no company name.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface StatusService {

    @FormUrlEncoded
    @POST("user/status")
    fun status(
        @Field("user_id") user_id: Int,
        @Field("device_id") device_id: Int,
        @Field("status") status: String
    ): Observable<ResponseBody>
}
