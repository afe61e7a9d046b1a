/*
 * Declares two overloads for user/userRegisterByUuid. One sends the user secret, company name,
 * nickname and profile image as form fields. The other posts a RequestBody the caller builds, so
 * the caller chooses its content type.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RegisiterService {
    @FormUrlEncoded
    @POST("user/userRegisterByUuid")
    fun regisiterByUUID(
        @Field("user_secret") user_secret: String,
        @Field("company_name") company_name: String,
        @Field("nickname") nickname: String,
        @Field("profile_image") profile_image: String
    ): Observable<ResponseBody>

    @POST("user/userRegisterByUuid")
    fun regisiterByUUID(@Body body: RequestBody): Observable<ResponseBody>
}
