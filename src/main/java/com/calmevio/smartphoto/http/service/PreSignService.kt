/*
 * Declares three Retrofit calls under upload/, and each one returns a raw ResponseBody.
 * tokenUserImage is a GET with no parameters. tokenImage and tokenVideo post forms that share the
 * user_id, user_imei, desc and data keys.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface PreSignService {

    @GET("upload/presignedUrl")
    fun tokenUserImage(
    ): Observable<ResponseBody>

    /**
     * The phone's UUID goes under the user_imei key. image_data, desc and data go as form strings.
     */
    @FormUrlEncoded
    @POST("upload/presignedUrlZip")
    fun tokenImage(
        @Field("user_id") user_id: Int,
        @Field("user_imei") user_imei: String,
        @Field("image_data") image_data: String,
        @Field("desc") desc: String,
        @Field("data") data: String
    ): Observable<ResponseBody>

    /**
     * Puts its payload under video_data instead of image_data. It also sends company_name and a
     * suffix string, which tokenImage does not send.
     */
    @FormUrlEncoded
    @POST("upload/presignedUrlVideo")
    fun tokenVideo(
        @Field("user_id") user_id: Int,
        @Field("user_imei") user_imei: String,
        @Field("video_data") video_data :String,
        @Field("company_name") company_name :String,
        @Field("suffix") suffix :String,
        @Field("desc") desc: String,
        @Field("data") data: String

    ): Observable<ResponseBody>

}
