/*
 * Declares two Retrofit form POSTs to the same device/status path. status sends the user id,
 * device id, a status string and the company name.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeviceStatusService {
    @FormUrlEncoded
    @POST("device/status")
    fun status(
        @Field("user_id") user_id: Int,
        @Field("device_id") device_id: Int,
        @Field("status") status: String,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>

    /**
     * Shares the device/status path with status and adds only the rename_name field to the form.
     */
    @FormUrlEncoded
    @POST("device/status")
    fun remarkName(
        @Field("user_id") user_id: Int,
        @Field("device_id") device_id: Int,
        @Field("status") status: String,
        @Field("rename_name") rename_name: String,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>
}
