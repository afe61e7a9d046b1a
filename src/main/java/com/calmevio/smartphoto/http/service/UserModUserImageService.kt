/*
 * Declares two same-named Retrofit calls that POST a profile image string as a form field. Kotlin
 * picks one by argument count: the two-argument form also sends userId, and each form posts to its
 * own path.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserModUserImageService {
    @FormUrlEncoded
    @POST("user/userModUserImage2")
    fun userModUserImage(@Field("userId") userId: Int,
                         @Field("profileImage") profileImage: String): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("user/userModUserImage")
    fun userModUserImage(@Field("profileImage") profileImage: String): Observable<ResponseBody>
}
