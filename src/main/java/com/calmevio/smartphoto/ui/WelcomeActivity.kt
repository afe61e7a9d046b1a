/*
 * Shows a privacy dialog until the user has agreed. After agreement it opens the guide screen
 * following a 300 ms delay and closes itself. Refusing closes this screen without opening the
 * guide.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.LogUtils
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.User

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.dTag("welcome", "onCreate")
        // Once agreed, the dialog is skipped and the delay starts straight away.
        if (User.isAgreePrivacyPolicy) {
            timer()
        } else {
            MaterialDialog(this).show {
                title(R.string.privacy_title_dialog)
                message(R.string.privacy_message_dialog) {
                    html()
                }
                positiveButton(R.string.agree) {
                    // Recorded in User before the delay starts.
                    User.isAgreePrivacyPolicy = true
                    timer()
                }
                negativeButton(R.string.refuse) {
                    finish()
                }
            }
        }
    }

    private fun timer() {
        mHandler.postDelayed(mRunnable, 300)
    }

    /**
     * Bound to the looper of the thread creating the activity, which is the main thread here, so
     * the runnable runs on the UI thread.
     */
    private val mHandler = Handler()

    override fun onDestroy() {
        // A screen left within the delay opens no guide.
        mHandler.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    private val mRunnable = object : Runnable {
        override fun run() {
            startActivity(Intent(this@WelcomeActivity, WelComeGuideActivity::class.java))
            // Finishing removes this screen from the back stack.
            finish()
        }
    }
}
