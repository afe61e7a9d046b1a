/*
 * Shows a confirmation after a photo or video send and lets the user start another one. The "type"
 * extra, read in initLayout, sets both the title and which sending screen the continue button
 * opens. Any other or missing value leaves the title unset, and the button then only closes this
 * screen.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.view.View
import com.cjt2325.cameralibrary.constant.Constant
import com.calmevio.smartphoto.R
import kotlinx.android.synthetic.main.activity_success.*

class SuccessActivity : BaseActivity(){

    private var mType = ""

    override fun initLayout(): Int {
        mType = intent.getStringExtra("type")?: ""
        when (mType) {
            "video" -> mTitle = getString(R.string.send_video)
            "photo" -> mTitle = getString(R.string.send_photos)
        }
        return R.layout.activity_success
    }

    override fun initData() {
        // Clears the camera library's shared recordMagnifierInfo collection when this screen
        // opens.
        Constant.recordMagnifierInfo.clear()
    }

    override fun initListener() {
        bt_continue_success.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.bt_continue_success -> {
                when (mType) {
                    "video" -> {
                        val intent = Intent(this, SendVideoActivity::class.java)
                        intent.putExtra("tag", 1)
                        startActivity(intent)
                    }
                    "photo" -> {
                        startActivity(Intent(this@SuccessActivity, SendPhotosActivity::class.java))
                    }
                }
                // Runs for every type, so this confirmation never stays in the back stack behind
                // the next screen.
                finish()
            }
        }
    }

}
