/*
 * Runs the first-run sign-in screen: the user types a name into a one-row list and may pick an
 * avatar, then the complete button asks for camera and storage permissions, registers the device
 * with the server unless User.regisitered is already set, starts UploadService and opens a dialog
 * for binding a device. Binding takes either a typed 9-character code or a scanned QR result. On
 * success it sets User.bindedDevice, opens HomeActivityKt, refreshes the locally stored device
 * list and finishes this screen. User is the shared state that every step reads and writes: name,
 * avatar, registration flag, id and account. Results come back through onActivityResult for the
 * sign-up and scan screens, and camera captures arrive through an EventBus subscriber.
 */
package com.calmevio.smartphoto.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.calmevio.smartphoto.MyApplication
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SignUpAdapter
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.engine.GlideEngine
import com.calmevio.smartphoto.engine.MeSandboxFileEngine
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.DeviceUser
import com.calmevio.smartphoto.http.entity.Signin
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.http.service.ConnectDiveceByQrCodeService
import com.calmevio.smartphoto.http.service.RegisiterService
import com.calmevio.smartphoto.http.service.UserDeviceApi
import com.calmevio.smartphoto.service.UploadService
import com.calmevio.smartphoto.util.KeyboardLayout
import com.calmevio.smartphoto.util.PermissionHelper
import com.calmevio.smartphoto.widget.MyDialog1
import com.calmevio.smartphoto.db.MyDatabase
import com.zhihu.matisse.internal.utils.EasyLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_signin.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Listens to child clicks on the name row and to item clicks in the bind dialog; onClick overrides
 * a BaseActivity handler that receives the clicks registered in initListener.
 */
class SigninActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener, MyDialog1.OnCenterItemClickListener {
    /**
     * Holds one row, added in initData; position 0 is the name field that onClick and
     * onActivityResult read.
     */
    private val mData = mutableListOf<MultipleItem>()

    private lateinit var mSignUpAdapter: SignUpAdapter

    /**
     * A new dialog is created on each addFriend call; it is set back to null only after a
     * successful bind dismisses it.
     */
    var myDialog1: MyDialog1? = null
    /**
     * Together with timer, this shows the dialog's keyboard 600 ms after the dialog opens;
     * onDestroy cancels both.
     */
    var keyboardTask: TimerTask? = null
    var timer: Timer? = null
    override fun initLayout(): Int {
        hasToolbar = false
        return R.layout.activity_signin
    }

    override fun initData() {
        addLayoutListener()
        val tag = intent.getStringExtra("tag")
        // Opened with tag "loginOtherDevice", every other activity in the stack is finished,
        // leaving this screen alone.
        if (tag == "loginOtherDevice") {
            ActivityUtils.finishAllActivitiesExceptNewest()
        }
        // The stored name is cleared only on the first visit; the flag then stays true, so later
        // visits prefill the last saved name.
        if (!User.isSettingName) {
            User.name = ""
            User.isSettingName = true
        }
        mData.add(MultipleItem(SignUpAdapter.DEVICE_EMAIL_LOGIN, R.drawable.ic_account_black, R.drawable.ic_clear_black, User.name))
        mSignUpAdapter = SignUpAdapter(mData)
        rv_signin.layoutManager = LinearLayoutManager(this)
        // Binding the adapter to the RecyclerView is what lets getViewByPosition in onClick find
        // the row's EditText.
        mSignUpAdapter.bindToRecyclerView(rv_signin)
        rv_signin.adapter = mSignUpAdapter
        // Falls back to my_ava when User.avatar is empty or fails to load.
        Glide.with(this)
                .load(User.avatar)
                .placeholder(R.drawable.my_ava)
                .error(R.drawable.my_ava)
                .circleCrop()
                .into(iv_setting_info_icon)
    }

    fun addLayoutListener() {
        val main_ll = findViewById<KeyboardLayout>(R.id.main_ll)
        main_ll.setKeyboardListener(object : KeyboardLayout.KeyboardLayoutListener {
            override fun onKeyboardStateChanged(isActive: Boolean, keyboardHeight: Int) {
                // Only the keyboard opening triggers a scroll, bringing the bottom of login_ll
                // into view; closing it does nothing.
                if (isActive) {
                    scrollToBottom()
                }
            }
        })
    }

    fun scrollToBottom() {
        // A zero-delay post queues the scroll on the message loop, so it runs after pending layout
        // work and reads an updated bottom.
        login_ll.postDelayed({ login_ll.smoothScrollTo(0, login_ll.bottom) }, 0)
    }

    override fun initListener() {
        mSignUpAdapter.onItemChildClickListener = this
        iv_setting_info_icon.setOnClickListener(this)
        iv_setting_complete.setOnClickListener(this)
        // Request code 1 is handled in onActivityResult, which copies the returned userName into
        // the name row.
        tv_sign_up_signin.setOnClickListener { startActivityForResult(Intent(this, SignUpActivity::class.java), 1) }
    }

    override fun onClick(v: View?) {
        // Choosing an avatar needs camera and storage permissions, then opens a single-image
        // gallery picker.
        if (v === iv_setting_info_icon || v === iv_setting_info_icon_camera) {
            PermissionHelper.request(this, arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionHelper.REQUEST_CAMERA_STORAGE, object : PermissionHelper.SimpleCallback {
                override fun onGranted() {
                    PictureSelector.create(this@SigninActivity)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setSandboxFileEngine(MeSandboxFileEngine())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .forResult(object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: ArrayList<LocalMedia>?) {
                                    // Only the first picked item is used; a null or empty result
                                    // leaves the avatar unchanged.
                                    if (result != null && result.size > 0) {
                                        val localMedia = result.get(0)
                                        Glide.with(this@SigninActivity)
                                                .load(localMedia.getAvailablePath())
                                                .placeholder(R.drawable.my_ava)
                                                .error(R.drawable.my_ava)
                                                .circleCrop()
                                                .into(iv_setting_info_icon)
                                        // Saving the path in User.avatar as well as showing it
                                        // lets initData load it on a later visit.
                                        User.avatar = localMedia.getAvailablePath()
                                    }
                                }

                                override fun onCancel() {}
                            })
                }
            })
        } else if (v === iv_setting_complete) {
            // Position 0 is the list's only row, and the cast expects its view to be bound.
            val editText = mSignUpAdapter.getViewByPosition(0, R.id.et_item_icon_edit_text) as EditText
            // An empty name stops here with a toast, and no permission request or registration is
            // made.
            if (editText.text.toString().isEmpty()) {
                ToastUtils.showLong(this.resources.getString(R.string.app_welcome_input_notice))
                return
            }
            User.name = editText.text.toString()
            requesRegisiter()
        }
    }

    /**
     * Also called from OnCenterItemClick for START_SCAN_QR_AC; cancelling the previous timer means
     * only the newest dialog gets the delayed keyboard.
     */
    fun addFriend() {
        myDialog1 = MyDialog1(this, R.layout.activity_add_freind_dialog)
        myDialog1!!.setOnCenterItemClickListener(this)
        myDialog1!!.show()
        timer?.cancel()
        timer = Timer()
        keyboardTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the keyboard call is posted back to
                // the UI thread.
                runOnUiThread { myDialog1!!.showKeyboard() }
            }
        }
        timer!!.schedule(keyboardTask, 600)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps a pending keyboard task from touching the dialog after the
        // activity is destroyed.
        if (keyboardTask != null) {
            keyboardTask!!.cancel()
            keyboardTask = null
        }
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * 获取uuid 之前，需要先获取镜头和存储空间权限
     */
    private fun requesRegisiter() {
        // The button stays disabled while permission and registration are pending; every callback
        // shown below (denied, already registered, success, fail, error, network error) enables it
        // again.
        iv_setting_complete.setEnabled(false)
        PermissionHelper.request(this, arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionHelper.REQUEST_CAMERA_STORAGE, object : PermissionHelper.SimpleCallback {
            override fun onGranted() {
                EasyLog.d("requestPermission success-- ")
                // An already registered device skips the network call and goes straight to the
                // service and the bind dialog.
                if (User.regisitered) {
                    iv_setting_complete.setEnabled(true)
                    addFriend() //添加好友扫码功能
                    startService(MyApplication.getBaseApplicationContext()) //开启系统服务

                } else {
                    EasyLog.d("regisiterByUUID -- ")
                    // Sends the device secret and the entered name; the reply body is parsed as
                    // Signin for the user id and account.
                    RetrofitManager.getService(RegisiterService::class.java)
                            .regisiterByUUID(User.getDeviceSecret(), "VPhoto", User.name, "")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver(this@SigninActivity, false) {
                                override fun onSuccess(data: String) {
                                    // The flag is set before parsing, so a later press takes the
                                    // registered branch even if the parsing below throws.
                                    User.regisitered = true
                                    iv_setting_complete.setEnabled(true)
                                    // An empty avatar at registration time sets
                                    // User.isLoginInputAV.
                                    if (User.avatar.isEmpty()) {
                                        User.isLoginInputAV = true
                                    }
                                    val signin = Gson().fromJson(data, Signin::class.java)
                                    User.id = signin.user_id
                                    User.account = signin.user_account
                                    startService(MyApplication.getBaseApplicationContext()) //开启系统服务
                                    addFriend()
                                }

                                override fun onFail(status: Int) {
                                    iv_setting_complete.setEnabled(true)
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    iv_setting_complete.setEnabled(true)
                                }

                                override fun onNetworkError() {
                                    iv_setting_complete.setEnabled(true)
                                }
                            })
                }
            }

            override fun onDenied() {
                EasyLog.d("requestPermission fail-- ")
                iv_setting_complete.setEnabled(true)
            }
        })
    }

    /**
     * Starts UploadService from the given context; a second start on a running service only
     * delivers another start command.
     */
    private fun startService(context: Context) {
        val intent = Intent(context, UploadService::class.java)
        context.startService(intent)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val viewId = view?.id
        if (viewId != null) {
            when (viewId) {
                // Either clear icon empties both content and desc of the tapped row, then redraws
                // only that row.
                R.id.iv_clear_item_password, R.id.iv_content_item_icon_edit_text -> {
                    mData[position].content = ""
                    mData[position].desc = ""
                    mSignUpAdapter.notifyItemChanged(position)
                }
                R.id.iv_visibility_item_password -> {
                    // Each tap flips isEnabled, and the icon follows it: enabled shows
                    // ic_visibility_black, disabled shows ic_visibility_off_black.
                    mData[position].isEnabled = !mData[position].isEnabled //取反
                    if (mData[position].isEnabled) {
                        mData[position].descId = R.drawable.ic_visibility_black
                    } else {
                        mData[position].descId = R.drawable.ic_visibility_off_black
                    }
                    mSignUpAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any exception here is caught and ignored, leaving the row as it was.
            1 -> try {
                val signUpMultipleItem = mData[0]
                var userName = ""
                // Null data or a missing userName sets the row's content to "" rather than keeping
                // the old name.
                if (data != null) userName = data.getStringExtra("userName") ?: ""
                signUpMultipleItem.content = userName
                mSignUpAdapter.notifyItemChanged(0)
            } catch (e: Exception) {
            }
            // SCAN_QR_AC is the request code used when CaptureActivity is started from scan_qr.
            // The scanned text is shown in the dialog and sent at once, without the 9-character
            // check.
            DevicesActivity.SCAN_QR_AC -> if (data != null) {
                var scanResult: String = "";
                try {
                    scanResult = data.getStringExtra("scan_qr_result") ?: "";
                    // The scanned text is put into the open bind dialog before the bind request is
                    // sent.
                    myDialog1!!.setInputContent(scanResult)
                    connectDeviceByQRCode(scanResult)

                } catch (ex:Exception){
                }
            }
        }
    }

    /**
     * Dispatches clicks from the bind dialog by view id or request constant.
     */
    override fun OnCenterItemClick(dialog: MyDialog1?, id: Int) {
        when (id) {
            DevicesActivity.START_SCAN_QR_AC -> addFriend()
            R.id.btn_sure -> {
                run {
                    if (dialog != null) {
                        // Only input of exactly 9 characters is sent: "123456789" calls
                        // connectDeviceByQRCode, while "12345678" or an empty field shows the
                        // intpu_error_qr toast.
                        if (!TextUtils.isEmpty(dialog.getInputContent()) && dialog.getInputContent().length == 9) connectDeviceByQRCode(dialog.getInputContent()) else {
                            ToastUtils.showLong(resources.getString(R.string.intpu_error_qr))
                        }
                    }
                }
            }
            // Scanning asks only for the camera permission, and the scan result comes back under
            // SCAN_QR_AC.
            R.id.scan_qr ->  PermissionHelper.request(this, arrayOf<String>(Manifest.permission.CAMERA), PermissionHelper.REQUEST_CAMERA, object: PermissionHelper.SimpleCallback {
                override fun onGranted() {
                    val intent =  Intent(this@SigninActivity, CaptureActivity::class.java)
                    startActivityForResult(intent, DevicesActivity.SCAN_QR_AC)
                }

            })
            // Cancelling skips binding but still sets bindedDevice to true, opens the home screen
            // and finishes this one.
            R.id.btn_cancle -> {
                User.bindedDevice = true
                startActivity(Intent(this,HomeActivityKt::class.java))

                this.finish()
            }
        }
    }

    /**
     * Sends the code with the same app string used at registration; only a success is handled
     * here, and the HttpObserver handles other outcomes.
     */
    private fun connectDeviceByQRCode(connectCode: String) {
        RetrofitManager.getService(ConnectDiveceByQrCodeService::class.java)
            .connectDiveceByQrCode(connectCode, "VPhoto", "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this, 1) {
                override fun onSuccess(data: String) {
                    val user = Gson().fromJson(data, DeviceUser::class.java)
                    // Order on success: set the flag, start home, queue the device-list refresh,
                    // close the dialog, then finish this screen.
                    User.bindedDevice = true
                    startActivity(Intent(this@SigninActivity, HomeActivityKt::class.java))
                    userDevice()
                    // The dialog is dismissed and released only while it is still showing.
                    if (myDialog1!!.isShowing) {
                        myDialog1!!.dismiss()
                        myDialog1 = null
                    }
                    finish()
                }
            })
    }

    /**
     * Both MODIFY_AVA and CAPTURE_PICTURE replace the avatar with the first picture in the event;
     * an empty list is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageCameraEvent) {
        if (event.type == MessageCameraEvent.CaptureType.MODIFY_AVA || event.type == MessageCameraEvent.CaptureType.CAPTURE_PICTURE) {
            val avatar = event.pictureList
            if (avatar.isEmpty()) {
                return
            }
            User.avatar = avatar[0]
            Glide.with(this)
                    .load(User.avatar)
                    .placeholder(R.drawable.my_ava)
                    .error(R.drawable.my_ava)
                    .circleCrop()
                    .into(iv_setting_info_icon)
        }
    }

    /**
     * Fetches the user's devices using User.id and User.systemToken, then replaces the local
     * device table with the result.
     */
    private fun userDevice() {
        RetrofitManager.getService(UserDeviceApi::class.java)
                .userDevice(User.id, User.systemToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver(this) {
                    override fun onSuccess(data: String) {
                        val userDeviceList: MutableList<UserDevice> = Gson().fromJson(data, object : TypeToken<List<UserDevice>>() {}.type)
                        for (userDevice in userDeviceList) {
                            try {
                                // Each name is URL-decoded as UTF-8; a name that fails to decode
                                // keeps its raw form, and the rest of the list is still saved.
                                userDevice.device_name = URLDecoder.decode(userDevice.device_name, "UTF-8")
                            } catch (e: Exception) {
                            }
                        }
                        // The database work runs in a coroutine off the main thread, and deleteAll
                        // runs first so rows from earlier fetches are cleared before the new list
                        // is inserted.
                        GlobalScope.launch {
                            MyDatabase.getDataBase().getUserDeviceDao().deleteAll()
                            MyDatabase.getDataBase().getUserDeviceDao().insert(userDeviceList)
                        }
                    }
                })
    }
}
