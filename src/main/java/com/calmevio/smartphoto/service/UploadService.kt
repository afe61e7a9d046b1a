/*
 * Runs a background thread for the service's lifetime that tries every ten seconds to sign in with
 * the device secret. It skips the attempt once a sign-in has succeeded and an access token is
 * held. The request runs on the IO scheduler and its result arrives on the main thread, which
 * fills the shared User fields and copies the IM call type, user name and password into Constant.
 * onDestroy clears isRunning and interrupts the thread to stop the loop.
 */
package com.calmevio.smartphoto.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.EncodeUtils
import com.google.gson.Gson
import com.hyphenate.chatuidemo.Constant
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.Signin
import com.calmevio.smartphoto.http.service.SingInService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder

class UploadService : Service() {
    /**
     * Set only in the success callback. While it is true and User.accessToken is non-empty, each
     * loop pass sends no request.
     */
    var loginSuccess = false
    private var mWorkingThread: WorkingThread? = null
    /**
     * Pause between sign-in attempts, in milliseconds (10 s).
     */
    private val DURATION: Long = 10000
    /**
     * Volatile because onDestroy writes it on the main thread while the working thread reads it.
     */
    @Volatile
    private var isRunning = true

    override fun onCreate() {
        super.onCreate()
        if (null == mWorkingThread) {
            mWorkingThread = WorkingThread("workingThread")
            mWorkingThread!!.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != mWorkingThread) {
            // Clearing isRunning first, then interrupting the sleep, ends its loop.
            isRunning = false
            mWorkingThread!!.interrupt()
            mWorkingThread = null
        }
    }

    private fun signByUUID() {
        if (loginSuccess && !TextUtils.isEmpty(User.accessToken)) return
        // The call is asynchronous, so this returns at once and the thread goes on to sleep. The
        // device secret is URL-decoded before it is sent.
        RetrofitManager.getService(SingInService::class.java)
                .singByUUID(EncodeUtils.urlDecode(User.getDeviceSecret()), User.pushToken, "1", "VPhoto")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver(this@UploadService, false) {
                    override fun onSuccess(data: String) {
                        loginSuccess = true
                        val signin = Gson().fromJson<Signin>(data, Signin::class.java)
                        User.isLogin = true
                        User.id = signin.user_id
                        User.account = signin.user_account
                        if (!TextUtils.isEmpty(signin.userEmail))
                            User.email = signin.userEmail
                        try {
                            // Stays empty, leaving the stored name unchanged, if user_nickname is
                            // empty or decoding throws.
                            var name = "";
                            if (signin.user_nickname.length != 0)
                                name = URLDecoder.decode(signin.user_nickname, "UTF-8")
                            if (name.length > 0)
                                User.name = name
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        User.systemToken = signin.user_system_token
                        User.accessToken = signin.access_token
                        User.imType = signin.userVideocallType
                        User.imUsername = signin.userVideoCallUsername
                        var password = signin.userVideoCallPassword
                        // The server sends each character shifted up by one
                        val array = password.toCharArray()
                        val pArray = CharArray(array.size)
                        // For example, a received "Bdd" becomes "Acc".
                        for (i in array.indices) {
                            pArray[i] = (array[i].toInt() - 1).toChar()
                        }
                        password = String(pArray)

                        User.imPassword = password

                        // Copies the IM credentials into Constant, so code reading Constant sees
                        // the values from this sign-in.
                        Constant.IM_CALL_TYPE = User.imType
                        Constant.IM_USER_NAME = User.imUsername
                        Constant.IM_USER_PWD = User.imPassword
                        Log.e("GGGGGG", "SSSSSSSSSSSSS")
                    }

                    // A failure status leaves loginSuccess false, so the next pass of the loop
                    // tries again.
                    override fun onFail(status: Int) {

                    }

                    // A network error also leaves loginSuccess false and is retried after the next
                    // sleep.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * Binding is not supported; the service runs only when it is started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    inner class WorkingThread(name: String) : Thread(name) {

        override fun run() {
            super.run()
            // If the interrupt arrives during signByUUID rather than during sleep, the pending
            // interrupt makes the next sleep throw at once, so the loop still rechecks isRunning
            // and exits.
            while (isRunning) {
                try {
                    signByUUID()
                    sleep(DURATION)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
