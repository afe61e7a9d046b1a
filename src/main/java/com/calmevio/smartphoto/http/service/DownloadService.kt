/*
 * Fetches whatever absolute URL is passed at call time through @Url. The identity Accept-Encoding
 * asks the server not to compress, so the streamed bytes are the file itself.
 */
package com.calmevio.smartphoto.http.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {

    //@Streaming---响应体的数据用流的形式返回 ，如果不使用@Streaming，默认会把数据全部载入内存，资源文件大的话会造成内存溢出。
    @Streaming
    @GET
    @Headers("Accept-Encoding:identity")
    fun download(@Url url: String): Observable<ResponseBody>

}
