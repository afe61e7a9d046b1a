/*
 * Handles a successful sign-up response: shows a toast, hands the entered user name back to
 * SignUpActivity as an OK result under "userName", and finishes that activity so its caller
 * receives it.
 */
package com.calmevio.smartphoto.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.entity.UserRegister

class UserRegisterObserver(private val activity: SignUpActivity, private val userName: String, context: Context) : HttpObserver(context) {

    override fun onSuccess(data: String) {
        val userRegister = Gson().fromJson<UserRegister>(data, UserRegister::class.java)
        ToastUtils.showShort(R.string.registration_successful)
        val intent = Intent()
        intent.putExtra("userName", userName)
        // The result has to be set before finish so that it is delivered to the caller.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
