/*
 * Hands the result of a photo send to the activity: on success it records the built photo string
 * with the LAN address and the first device id, and on failure it falls back to a cloud send.
 */
package com.calmevio.smartphoto.ui

import com.calmevio.smartphoto.entity.Photo
import com.calmevio.smartphoto.http.common.CallBack
import java.io.File

class CompressPhotoCallBack(private val activity:SendPhotosActivity
                            ,private val photos:List<Photo>
                            ,private val device_id:ArrayList<Int>
                            ,private val device_name:String
                            ,private val addressIp:String
                            ,private val photoStr: StringBuilder
                            ,private val zipFile: File) : CallBack {


    override fun onSuccess() {
        // Only the first device id is recorded, so an empty device_id list throws
        // IndexOutOfBoundsException here.
        activity.insertData(photoStr.toString(),addressIp,device_name,device_id[0])
    }

    override fun onFailure(code: String?, message: String?) {
        // The code and message are ignored, and the same zip file is reused for the cloud upload.
        activity.cloudSend(photos,device_id,device_name,zipFile,addressIp)
    }

}
