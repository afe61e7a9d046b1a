/*
 * Handles the presign request: a successful response body is parsed as an S3Signature and passed
 * with the device ids, names and zip to activity.uploadFile. On failure the base handling runs,
 * and status 327 alone also calls activity.userDevice(); other statuses are only logged.
 */
package com.calmevio.smartphoto.ui

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.entity.S3Signature
import java.io.File

class GetUptokenObserver(
    private val activity: SendPhotosActivity,
    private val deviceId: ArrayList<Int>,
    private val deviceName: String,
    private val zipFile: File,
    context: Context
) : HttpObserver(context) {
    override fun onSuccess(data: String) {
        val s3Signature = Gson().fromJson(data, S3Signature::class.java)
        Log.d("SendPhotosActivity", "预签名成功 data = $data")
        activity.uploadFile(deviceId, deviceName, s3Signature, zipFile)
    }

    override fun onFail(status: Int) {
        super.onFail(status)
        Log.d("SendPhotosActivity", "预签名失败 status = $status")
        when (status) {
            327 -> {
                activity.userDevice()
            }
        }
    }
}
