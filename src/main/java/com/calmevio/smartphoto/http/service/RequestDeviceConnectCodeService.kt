/*
 * Declares a Retrofit form POST to user/userGetDeviceConnectionCode. The device id is sent as a
 * String here, together with the user's FCM token.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RequestDeviceConnectCodeService {
    @FormUrlEncoded
    @POST("user/userGetDeviceConnectionCode")
    fun requestDeviceConnectCode(
        @Field("device_id") device_id: String,
        @Field("user_fcm_token") user_fcm_token: String
    ): Observable<ResponseBody>
}
