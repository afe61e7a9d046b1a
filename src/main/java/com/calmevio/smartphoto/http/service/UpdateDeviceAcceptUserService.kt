/*
 * Declares a Retrofit call that POSTs device_id, ifAccept and company_name as form fields to
 * device/updateDeviceAcceptUser and returns the raw response body as an Observable.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UpdateDeviceAcceptUserService {
    @FormUrlEncoded
    @POST("device/updateDeviceAcceptUser")
    fun updateDeviceAcceptUser(@Field("device_id") device_id: Int,
                               @Field("ifAccept") ifAccept: String,
                               @Field("company_name") company_name: String
    ): Observable<ResponseBody>
}
