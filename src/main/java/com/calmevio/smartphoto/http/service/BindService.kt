/*
 * Declares a Retrofit form POST to device/bind. It carries the user id, device token, device name,
 * deviceUserName, a type and the company name. The reply comes back unparsed in an Observable.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface BindService {
    @FormUrlEncoded
    @POST("device/bind")
    fun bind(
        @Field("user_id") user_id: Int,
        @Field("device_token") device_token: String,
        @Field("device_name") device_name: String,
        @Field("deviceUserName") deviceUserName: String,
        @Field("type") type: String,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>

}
