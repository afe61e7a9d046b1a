/*
 * Declares a Retrofit form POST to iot/registDevice. It sends a device id under the key id, a user
 * secret and an FCM token. The reply is typed as Base<IotConnectBean>, so a converter must parse
 * the body into that type.
 */
package com.calmevio.smartphoto.http.service

import com.calmevio.smartphoto.http.entity.Base
import com.calmevio.smartphoto.http.entity.IotConnectBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IOTNetService {

    @FormUrlEncoded
    @POST("iot/registDevice")
    fun registDevice(
        @Field("id") iotDeviceId: String,
        @Field("user_secret") userSecret: String,
        @Field("fcm_token") fcmToken: String
    ): Observable<Base<IotConnectBean>>

}
