/*
 * Sets up process-wide state at startup by publishing this instance to several libraries' static
 * holders, creating the notification channel, configuring logging, StrictMode and the HTTP client,
 * and copying IM credentials into static constants. It also counts started activities through its
 * own lifecycle callbacks, so isForeground reports whether any activity is visible.
 */
package com.calmevio.smartphoto

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.cjt2325.cameralibrary.constant.Constant
import com.fujia.BaseApplication
import com.hjq.http.EasyConfig
import com.hjq.http.model.RequestHandler
import com.hyphenate.easeim.DemoApplication
import com.calmevio.smartphoto.common.User
import com.zhihu.matisse.internal.utils.EasyLog
import okhttp3.OkHttpClient

class MyApplication : DemoApplication(),Application.ActivityLifecycleCallbacks{
    companion object {
        private val TAG = MyApplication::class.java.simpleName
        /**
         * Assigned in onCreate; because it is lateinit, reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var BaseApplicationContext: MyApplication
        @JvmName("baseApplicationContext") fun getBaseApplicationContext() = BaseApplicationContext
    }

    /**
     * Number of activities currently between onStart and onStop.
     */
    var activityCount = 0

    override fun onCreate() {
        super.onCreate()
        Log.d("ly", "MyApplication onCreate: ")
        BaseApplication.application = this
        BaseApplicationContext = this
        Constant.baseApplication = this

        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        Utils.init(this)
        EasyLog.level = EasyLog.Level.CLOSE

        LogUtils.getConfig().setLogSwitch(true)

        compatible7()

        com.hyphenate.easeim.Constant.application = this
        com.hyphenate.chatuidemo.Constant.application = this
        // These values are copied once at startup, so the IM constants do not see later changes in
        // User unless they are reassigned.
        com.hyphenate.chatuidemo.Constant.IM_CALL_TYPE = User.imType
        com.hyphenate.chatuidemo.Constant.IM_USER_NAME = User.imUsername
        com.hyphenate.chatuidemo.Constant.IM_USER_PWD = User.imPassword

        // From here on, the started and stopped callbacks below keep activityCount up to date.
        registerActivityLifecycleCallbacks(this)

        // 网络请求框架初始化
        EasyConfig.with(OkHttpClient.Builder().build())
            .setLogEnabled(false)
            // 设置服务器配置
            .setHandler(RequestHandler(this))
            // 设置请求重试次数
            .setRetryCount(1)
            // 设置请求重试时间
            .setRetryTime(3000)
            // 启用配置
            .into()
    }

    private fun compatible7() {
        // Runs only on API 24 and later and replaces the VM policy with one built from a fresh
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
    }


    private fun createNotificationChannel() {
        // Uses channel id "message" with high importance; creating a channel whose id already
        // exists does not add a second one.
        val channel  = NotificationChannel(
            "message",
            "Message",
            NotificationManager.IMPORTANCE_HIGH
        )
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            channel
        )
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        isForeground()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        if (activityCount <= 0) {
            // Clamps the count so that a stop without a matching start cannot leave it negative.
            activityCount = 0
        }
        isForeground()
    }

    override fun isForeground(): Boolean {
        return activityCount > 0
    }

}
