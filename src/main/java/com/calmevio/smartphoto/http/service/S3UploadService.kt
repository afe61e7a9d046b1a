/*
 * Declares a multipart PUT to iot/registDevice that carries one file part. The Content-Type header
 * is fixed to application/zip.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PUT
import retrofit2.http.Part

interface S3UploadService {

    @Multipart
    @PUT("iot/registDevice")
    @Headers("Content-Type:application/zip")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<ResponseBody>

}
