/*
 * Home screen that shows the signed-in user's name and round avatar from User, routes its tiles
 * and icons to one click handler, and keeps UploadService running while the activity lives.
 * initData starts the service, fills the header and requests the user's device list. That list has
 * its names URL-decoded and then replaces the local user device table. onMessageEvent reacts to
 * three message strings, either finishing the activity or refreshing the header from User.
 * onDestroy stops the service, and onResume reapplies the system UI flags each time the activity
 * comes back.
 */
package com.calmevio.smartphoto.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.http.entity.UserModUserImage
import com.calmevio.smartphoto.http.service.UserDeviceApi
import com.calmevio.smartphoto.http.service.UserModUserImageService
import com.calmevio.smartphoto.service.UploadService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URLDecoder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    private var srcFile: File? = null
    private var isCancelled = false

    override fun initData() {
        // Calls the helper below with this activity as the context, so the service is started each
        // time initData runs.
        this.startService(this)

        findViewById<TextView>(R.id.tv_name_main).text = User.name

        // The same black avatar drawable serves as placeholder and error image, so a missing or
        // failed avatar still shows an icon.
        Glide.with(this)
            .load(User.avatar)
            .placeholder(R.drawable.ic_avatar_black)
            .error(R.drawable.ic_avatar_black)
            .circleCrop()
            .into(findViewById<ImageView>(R.id.iv_avatar_main))

        // The device request is asynchronous, so the header is shown without waiting for it.
        userDevice()
    }

    override fun initLayout(): Int {
        hasToolbar = false
        return R.layout.activity_main
    }

    override fun initListener() {
        // All seven views share this activity as their listener; the onClick override only passes
        // to the base implementation.
        findViewById<ImageView>(R.id.iv_avatar_main).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_photo_main).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_video_main).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_files_main).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_message_main).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_devices_main).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_settings_main).setOnClickListener(this)
    }

    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }

    override fun onMessageEvent(event: MessageEvent) {
        // Only these three strings are handled, and any other message is ignored. Example:
        // "update.name" rereads User.name, so User must be updated before the event is sent.
        when(event.message) {
            "log.out" -> {
                finish()
            }
            "update.name" -> {
                findViewById<TextView>(R.id.tv_name_main).text = User.name
            }
            "update.ava" -> {
                // Same Glide chain as initData, rerun so that a changed User.avatar replaces the
                // header image.
                Glide.with(this)
                    .load(User.avatar)
                    .placeholder(R.drawable.ic_avatar_black)
                    .error(R.drawable.ic_avatar_black)
                    .circleCrop()
                    .into(findViewById<ImageView>(R.id.iv_avatar_main))
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun userModUserImage(profileImage: String) {
        // Sends the new profile image for User.id. On success, the returned URL becomes
        // User.avatar and is loaded into the header, and the response message is shown as a toast.
        RetrofitManager.getService(UserModUserImageService::class.java)
            .userModUserImage(
                User.id, profileImage
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    // The success body arrives as a JSON string and is parsed here.
                    val model = Gson().fromJson(data, UserModUserImage::class.java)

                    // User.avatar is updated so that later "update.ava" refreshes load the new
                    // image.
                    User.avatar = model.profileImageUrl

                    Glide.with(this@MainActivity)
                        .load(model.profileImageUrl)
                        .placeholder(R.drawable.ic_avatar_black)
                        .error(R.drawable.ic_avatar_black)
                        .circleCrop()
                        .into(this@MainActivity.findViewById<ImageView>(R.id.iv_avatar_main))

                    ToastUtils.showShort(model.message)
                }
            })
    }

    private fun userDevice() {
        // The request runs on the io scheduler, and its result is handled on the main thread.
        RetrofitManager.getService(UserDeviceApi::class.java)
            .userDevice(
                User.id, User.systemToken
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver() {
                override fun onSuccess(data: String) {
                    // The TypeToken keeps the list's element type, which a plain class literal
                    // would lose to erasure.
                    val userDevices = Gson().fromJson<MutableList<UserDevice>>(data, object : TypeToken<MutableList<UserDevice>>() {}.type)

                    for (entity in userDevices) {
                        try {
                            // Each name is decoded on its own, and a name that fails to decode
                            // keeps its encoded value while the loop goes on. Example:
                            // "My%20Phone" becomes "My Phone".
                            entity.device_name = URLDecoder.decode(entity.device_name, "UTF-8")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // deleteAll runs before insert in the same coroutine, so the stored list is
                    // replaced rather than merged. GlobalScope keeps the write running even if the
                    // activity is destroyed.
                    GlobalScope.launch {
                        MyDatabase.getDataBase().userDeviceDao.deleteAll()
                        MyDatabase.getDataBase().userDeviceDao.insert(userDevices)
                    }
                }
            })
    }

    private fun profilePhoto(file: File, token: String) {
    }

    private fun tokenUserImage(path: String) {
    }

    // 启动service
    fun startService(context: Context) {
        // Uses the passed context with an explicit Intent, so any Context can start the same
        // service.
        context.startService(
            Intent(
                context, UploadService::class.java
            )
        )
    }

    // 关闭service
    fun stopService(context: Context) {
        // stopService stops the service whatever number of start calls preceded it.
        context.stopService(
            Intent(
                context, UploadService::class.java
            )
        )
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        try {
            // On KITKAT (API 19) and above only the stable-layout flag is set; older versions
            // clear every flag. This is reapplied on each resume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val decorView = window.decorView
                val uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = uiOptions
            } else {
                val decorView = window.decorView
                val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
                decorView.systemUiVisibility = uiOptions
            }
        } catch (e: Exception) {
            // Any failure while setting the flags is printed, and resume continues.
            println("set statusbar error info == " + e.message)
        }
        // The flags are set before super.onResume runs.
        super.onResume()
    }

    override fun onDestroy() {
        // Stops the service that initData started, before super.onDestroy runs.
        stopService(this)
        super.onDestroy()
    }
}
