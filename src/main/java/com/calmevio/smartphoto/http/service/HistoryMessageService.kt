/*
 * Declares three Retrofit POSTs under user/. revoke and reload each send one Long id as a form
 * field, and getUploadHistory sends no fields.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HistoryMessageService {

    @FormUrlEncoded
    @POST("user/revoke")
    fun revokeMessage(
        @Field("id") id: Long
    ):Observable<ResponseBody>

    @FormUrlEncoded
    @POST("user/reload")
    fun reloadMessage(
        @Field("id") id: Long
    ):Observable<ResponseBody>

    @POST("user/upload_history")
    fun getUploadHistory():Observable<ResponseBody>
}
