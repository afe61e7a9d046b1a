/*
 * Opens a single-choice video gallery once permission is granted and puts the chosen video on the
 * send screen. The camera button launches CameraActivity instead of the gallery's own camera, and
 * a pick sets the activity's srcFile, swaps the add icon for the thumbnail frame and loads a
 * preview into it.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.cjt2325.cameralibrary.example.CameraActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.engine.GlideEngine
import com.calmevio.smartphoto.engine.MeSandboxFileEngine
import com.calmevio.smartphoto.util.PermissionHelper
import java.io.File

class VideoPermissionCallback(
    private val activity: SendVideoActivity
) :
    PermissionHelper.SimpleCallback {
    override fun onGranted() {
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofVideo())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSandboxFileEngine(MeSandboxFileEngine())
            .setCameraInterceptListener { _, _, _ -> activity.startActivity(Intent(activity, CameraActivity::class.java)) }
            .setSelectionMode(SelectModeConfig.SINGLE)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                    // A null or empty list leaves the screen and srcFile unchanged.
                    if (result != null && result.size > 0) {
                        val media = result[0]
                        activity.findViewById<ConstraintLayout>(R.id.cl_thumbnail_send_video).visibility =
                            View.VISIBLE
                        // INVISIBLE rather than GONE keeps the add icon's space in the layout.
                        activity.findViewById<ImageView>(R.id.iv_add_send_video).visibility = View.INVISIBLE
                        activity.srcFile = File(media.availablePath)
                        Glide.with(activity)
                            .load(activity.srcFile)
                            .into(activity.findViewById<ImageView>(R.id.iv_thumbnail_send_video))
                    }
                }

                override fun onCancel() {}
            })
    }
}
