/*
 * Declares a Retrofit form POST to user/deleteMydevice with a user id, device id and company name.
 * The user id goes under the camelCase key userId, unlike the user_id key the other calls use.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeleteMydeviceService {
    @FormUrlEncoded
    @POST("user/deleteMydevice")
    fun deleteMydevice(
        @Field("userId") userId: Int,
        @Field("device_id") device_id: Int,
        @Field("company_name") company_name: String
    ): Observable<ResponseBody>
}
