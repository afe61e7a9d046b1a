/*
 * Declares a Retrofit call that POSTs a user's id and name, the old and new FCM tokens and a
 * company name as form fields to user/updateFcmToken, returning the raw response.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UpdateFcmTokenService {

    @FormUrlEncoded
    @POST("user/updateFcmToken")
    fun updateFcmToken(@Field("user_id") user_id: Int,
                       @Field("userName") userName: String,
                       @Field("oldFcmToken") oldFcmToken: String,
                       @Field("newFcmToken") newFcmToken: String,
                       @Field("company_name") company_name: String): Observable<ResponseBody>
}
