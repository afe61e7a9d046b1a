/*
 * Declares a Retrofit call that POSTs a user id and a user token as form fields to
 * user/user_device, returning the unparsed response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserDeviceApi {

    @FormUrlEncoded
    @POST("user/user_device")
    fun userDevice(@Field("user_id") user_id: Int,
                   @Field("user_token") user_token: String
    ): Observable<ResponseBody>

}
