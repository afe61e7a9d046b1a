/*
 * Declares a Retrofit form POST to user/bindByDeviceConnectionCode. It sends a device connection
 * code, the company name and deviceUserName, and emits the raw reply body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ConnectDiveceByQrCodeService {
    @FormUrlEncoded
    @POST("user/bindByDeviceConnectionCode")
    fun connectDiveceByQrCode(
        @Field("device_connection_code") device_connection_code: String,
        @Field("company_name") company_name: String,
        @Field("deviceUserName") deviceUserName : String
    ): Observable<ResponseBody>

}
