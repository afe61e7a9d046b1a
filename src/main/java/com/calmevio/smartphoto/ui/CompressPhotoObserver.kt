/*
 * Receives the zip produced by compressing the selected photos and passes it to one of two send
 * paths. On success it builds a JSON-style array string of the activity's non-empty photo paths.
 * When a LAN address is given, it fills the activity's shared push message with per-photo
 * descriptions and sender fields, then starts a P2pSendTask. Otherwise it passes everything to the
 * activity's cloudSend. Errors run the base handling first and then show a failed-to-send toast.
 */
package com.calmevio.smartphoto.ui

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.ToastUtils
import com.calmevio.smartphoto.R
import com.google.gson.JsonObject
import com.calmevio.smartphoto.common.BaseObserver
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.entity.Photo
import com.calmevio.smartphoto.task.P2pSendTask
import java.io.File

class CompressPhotoObserver(
    private val activity: SendPhotosActivity,
    private val addressIp: String,
    private val photos: List<Photo>,
    private val deviceName: String,
    private val deviceId: ArrayList<Int>,
    context: Context
) : BaseObserver<File>(context) {
    override fun onSuccess(zipFile: File) {
        Log.e("SendPhotosActivity", "压缩成功了")
        val photoPaths = StringBuilder()
        // Reads activity.mPhotos rather than the photos parameter and skips entries with empty
        // data; for example, paths a and b give ["a","b"].
        for (p in activity.mPhotos) {
            if (p.data.isNotEmpty()) {
                // The first path opens the array with a bracket, and every later path is preceded
                // by a comma.
                if (photoPaths.isEmpty()) {
                    photoPaths.append("[")
                } else {
                    photoPaths.append(",")
                }
                photoPaths.append("\"" + p.data + "\"")
            }
        }
        // The closing bracket is added only if a path was written, so with no paths the builder
        // stays empty.
        if (photoPaths.isNotEmpty()) {
            photoPaths.append("]")
        }
        if (addressIp.isNotEmpty()) {//同局域网需要add该属性
            // Each photo with both data and a description appends an object shaped {name: {"desc":
            // description}} to the text list of the activity's shared push message.
            for (p in photos) {
                if (p.data.isNotEmpty() && p.description.isNotEmpty()) {
                    val textJson = JsonObject()
                    val desc = JsonObject()
                    desc.addProperty("desc", p.description)
                    textJson.add(p.name, desc)
                    activity.mPushMessageEntity.text.add(textJson)
                }
            }
            Log.d("SendPhotosActivity", "desc=" + activity.mPushMessageEntity.text)
            try {
                val currentTime = System.currentTimeMillis()
                activity.mPushMessageEntity.type = "image"
                activity.mPushMessageEntity.sender_id = User.id
                activity.mPushMessageEntity.sender_name = User.name
                activity.mPushMessageEntity.sender_account = User.account
                activity.mPushMessageEntity.sender_avatar = User.avatar
                activity.mPushMessageEntity.sender_platform = "app"
                activity.mPushMessageEntity.file_name = zipFile.name
                activity.mPushMessageEntity.platform = "app"
                activity.mPushMessageEntity.time = currentTime
            } catch (e: Exception) {
                Log.e("SendPhotosActivity", e.message.toString())
                e.printStackTrace()
            }
            // The callback receives the path list and the zip so it can act once the transfer of
            // the zip path and message to addressIp ends.
            P2pSendTask(activity, CompressPhotoCallBack(activity, photos, deviceId, deviceName, addressIp, photoPaths, zipFile)).execute(addressIp, zipFile.path, activity.mPushMessageEntity)
        } else {
            // With no LAN address, the zip goes out through the cloud path instead.
            activity.cloudSend(photos, deviceId, deviceName, zipFile, addressIp)
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        ToastUtils.showShort(R.string.failed_to_send)
    }
}
