/*
 * Once permission is granted, opens the image gallery picker. The picker's camera button starts
 * CameraActivity instead of the picker's own camera, and the number of picks is capped by the
 * activity's MAX. Chosen media become Photo entries inserted before the last entry of
 * activity.mPhotos. After that, the counter text, the selected position and the adapter are
 * refreshed. A denial only defers to the default callback.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.cjt2325.cameralibrary.example.CameraActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.engine.GlideEngine
import com.calmevio.smartphoto.engine.MeSandboxFileEngine
import com.calmevio.smartphoto.entity.Photo
import com.calmevio.smartphoto.util.PermissionHelper
import android.widget.TextView

class ItemClickPermissionCallback(private val activity: SendPhotosActivity) :
    PermissionHelper.SimpleCallback {

    /**
     * Nothing beyond the default denial handling happens here.
     */
    override fun onDenied() {
        super.onDenied()
    }

    override fun onGranted() {
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSandboxFileEngine(MeSandboxFileEngine())
            .setCameraInterceptListener { _, _, _ -> activity.startActivity(Intent(activity, CameraActivity::class.java)) }
            .setMaxSelectNum(activity.MAX + 1 - activity.mPhotos.size)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    if (result != null && result.size > 0) {
                        val photos = ArrayList<Photo>()
                        result.forEach {
                            LogUtils.dTag(
                                "lcs",
                                "${it.path}, ${it.realPath}, ${it.originalPath}, ${it.compressPath}, ${it.availablePath}"
                            )
                            // availablePath is stored with an empty description, so descriptions
                            // are added later.
                            photos.add(Photo(it.availablePath, ""))
                        }
                        // Inserting at size - 1 keeps the trailing extra entry last.
                        activity.mPhotos.addAll(activity.mPhotos.size - 1, photos)
                        // Reaching MAX + 1 entries means the cap is full, so the trailing entry at
                        // index MAX is dropped and all MAX photos are counted; for example, 10
                        // entries become 9 and the counter shows 9.
                        if (activity.mPhotos.size == activity.MAX + 1) {
                            activity.mPhotos.removeAt(activity.MAX)
                            val textView: TextView =
                                activity.findViewById(R.id.tv_counter_photos_send_photos)
                            textView.text = activity.getString(
                                R.string.photo_position,
                                activity.mPhotos.size
                            )
                        } else {
                            // Below the cap, the counter leaves out the trailing extra entry.
                            val textView: TextView =
                                activity.findViewById(R.id.tv_counter_photos_send_photos)
                            textView.text = activity.getString(
                                R.string.photo_position,
                                activity.mPhotos.size - 1
                            )
                        }
                        // -1 means no photo is selected yet, so the first one is selected.
                        if (activity.mPosition == -1) {
                            activity.mPosition = 0
                        }
                        activity.mPhotoAdapter.notifyDataSetChanged()
                    }
                }

                override fun onCancel() {}
            })
    }
}
