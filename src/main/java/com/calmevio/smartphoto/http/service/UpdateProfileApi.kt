/*
 * Declares a Retrofit call that POSTs a user id and a new nickname as form fields to
 * user/update_profile, returning the unparsed response body.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UpdateProfileApi {
    @FormUrlEncoded
    @POST("user/update_profile")
    fun updateProfile(@Field("user_id") user_id: Int,
                      @Field("user_nickname") user_nickname: String
    ): Observable<ResponseBody>
}
