/*
 * Parses a successful response as an S3Signature and starts the activity's video upload with it;
 * failures get base HttpObserver handling first.
 */
package com.calmevio.smartphoto.ui

import android.content.Context
import com.google.gson.Gson
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.entity.S3Signature

class UptokenObserver(
    private val activity: SendVideoActivity,
    private val deviceId: ArrayList<Int>,
    private val deviceName: String,
    context: Context
) : HttpObserver(context) {
    override fun onSuccess(data: String) {
        val s3Signature = Gson().fromJson(data, S3Signature::class.java)
        activity.uploadVideo(s3Signature, deviceId, deviceName, "")
    }

    override fun onFail(status: Int) {
        super.onFail(status)
        // Status 327 alone also calls activity.userDevice(); other codes end after the base
        // handling.
        if (status == 327) {
            activity.userDevice()
        }
    }

}
