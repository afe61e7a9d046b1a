/*
 * Handles a successful password reset: the new password is stored in User only when a session is
 * logged in, then a long toast is shown and the reset activity is closed.
 */
package com.calmevio.smartphoto.ui

import android.content.Context

import com.blankj.utilcode.util.ToastUtils
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.http.HttpObserver

@Suppress("SpellCheckingInspection")
class PasswordResetObserver(private val activity: PasswordResetActivity
                            , private val newPassword: String, context: Context) : HttpObserver(context) {
    override fun onSuccess(data: String) {
        if (User.isLogin) {
            User.password = newPassword
        }
        ToastUtils.showLong(R.string.success)
        activity.finish()
    }
}
