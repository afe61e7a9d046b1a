/*
 * Declares a Retrofit form POST to user/modUserDeviceName. It sends the user id, device id, the
 * new name under rename_name and the company name, and emits the raw body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ModUserDeviceNameService {
    @FormUrlEncoded
    @POST("user/modUserDeviceName")
    fun modUserDeviceName(
        @Field("user_id") user_id: Int,
        @Field("device_id") device_id: Int,
        @Field("rename_name") rename_name: String,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>
}
