/*
 * Shows two device lists and drives connecting, renaming, unbinding and calling devices.
 * mUserDevices mirrors the local queryMyDevices LiveData, and mOtherUserDevices is filled by the
 * userDevice network call, which also overwrites the local device table. Connecting starts from
 * MyDialog1, by typed or scanned code; after a successful connect the other list is also rebuilt
 * from every emission of mAllDevices. The Timer and keyboardTask fields are shared by addFriend
 * and showEditNameDialog to raise the keyboard after a dialog opens, and onDestroy cancels them.
 * initListener reads the lateinit adapters, so it needs initData to have run first.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chatuidemo.Constant
import com.hyphenate.chatuidemo.entity.ImAddFriendInfoRef
import com.hyphenate.easecallkit.EaseCallKit
import com.calmevio.cloudframe.common.HorizontalDecoration
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.UserDeviceAdapter
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.DeviceConnectCode
import com.calmevio.smartphoto.http.entity.DeviceUser
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.http.entity.UserIm
import com.calmevio.smartphoto.http.service.ConnectDiveceByQrCodeService
import com.calmevio.smartphoto.http.service.DeviceStatusService
import com.calmevio.smartphoto.http.service.ModUserDeviceNameService
import com.calmevio.smartphoto.http.service.RequestDeviceConnectCodeService
import com.calmevio.smartphoto.http.service.StatusService
import com.calmevio.smartphoto.http.service.UserDeviceApi
import com.calmevio.smartphoto.util.PermissionHelper
import com.calmevio.smartphoto.widget.EditNameDialog
import com.calmevio.smartphoto.widget.MyCreateQRViewDialog
import com.calmevio.smartphoto.widget.MyDialog1
import com.calmevio.smartphoto.widget.OperationTipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/*
设备界面
 */
class DevicesActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener, MyDialog1.OnCenterItemClickListener {
    private val mTag = DevicesActivity::class.java.simpleName
    /**
     * Filled in place by the queryMyDevices observer and then announced with notifyDataSetChanged;
     * click positions from mUserDeviceAdapter index into this list.
     */
    private var mUserDevices = mutableListOf<UserDevice>()
    /**
     * Cleared and refilled both by userDevice's onSuccess and, after a code connects, by the
     * mAllDevices observer; positions from mOtherUserDeviceAdapter index into it.
     */
    private var mOtherUserDevices = mutableListOf<UserDevice>()
    /**
     * Lazy, so the all-devices query is first created only when connectDeviceByQRCode succeeds.
     */
    private val mAllDevices by lazy { MyDatabase.getDataBase().userDeviceDao.queryAllDevice() }
    private lateinit var mUserDeviceAdapter: UserDeviceAdapter
    private lateinit var mOtherUserDeviceAdapter: UserDeviceAdapter
    /**
     * Set by showEditNameDialog and read again by modUserDeviceName's success callback.
     */
    lateinit var editNameDialog: EditNameDialog
    lateinit var myCreateQRViewDialog: MyCreateQRViewDialog
    /**
     * Assigned only in addFriend; onActivityResult and connectDeviceByQRCode read it, so they rely
     * on addFriend having run first, which holds because the scan and submit buttons live in this
     * dialog.
     */
    lateinit var myDialog1: MyDialog1


    /**
     * SCAN_QR_AC is the request code for CaptureActivity and SCAN_QR_AC_RESULT its result extra;
     * START_SCAN_QR_AC is passed to OnCenterItemClick from the toolbar so it can reuse that
     * switch; VISITE_TYPE with value 1 selects device-info mode.
     */
    companion object {
        const val SCAN_QR_AC = 88
        const val SCAN_QR_AC_RESULT = "scan_qr_result"
        const val START_SCAN_QR_AC = 136
        val VISITE_TYPE = "visit_TYPE"
        val VISITE_TYPE_DEVICE_INFO = 1
    }
    override fun initLayout(): Int {
        // Device-info mode only when the extra exists and equals 1; with no extra, or any other
        // value (the default is -1), the title is devices_added.
        if (intent.hasExtra(VISITE_TYPE) && (VISITE_TYPE_DEVICE_INFO == intent.getIntExtra(VISITE_TYPE, -1))) {
            mTitle = getString(R.string.devices)
        }
        else{
            mTitle = getString(R.string.devices_added)
        }
        hasMenu = true
        return R.layout.activity_devices
    }

    /**
     * Builds a new MyDialog1 each time and schedules the keyboard 600 ms after show().
     */
    private fun addFriend() {
        myDialog1 = MyDialog1(
            this,
            R.layout.activity_add_freind_dialog
        )
        myDialog1.setOnCenterItemClickListener(this)
        myDialog1.show()
        // Cancelling the old Timer drops any keyboard task still pending from an earlier dialog,
        // so at most one runs.
        timer?.cancel()
        // A cancelled java.util.Timer cannot schedule again, so a fresh one is needed.
        timer = Timer()
        keyboardTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's background thread, hence the hop to the UI thread
                // before touching the dialog.
                runOnUiThread { myDialog1.showKeyboard() }
            }
        }
        timer!!.schedule(keyboardTask, 600)
    }

    /**
     * Cancels any pending keyboard task so it cannot reach a dialog after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (keyboardTask != null) {
            keyboardTask!!.cancel()
            keyboardTask = null
        }
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun initData() {
        // Exact inverse of initLayout's test: outside device-info mode the connect dialog opens as
        // soon as the screen loads.
        if (!intent.hasExtra(VISITE_TYPE) || (VISITE_TYPE_DEVICE_INFO != intent.getIntExtra(VISITE_TYPE, -1))) {
            addFriend()
        }
        toolbar.menu.getItem(0).setIcon(R.drawable.setting_add_friend)
        mUserDeviceAdapter = UserDeviceAdapter(
            mUserDevices
        )
        findViewById<RecyclerView>(R.id.rv_my_devices).adapter = mUserDeviceAdapter
        findViewById<RecyclerView>(R.id.rv_other_devices).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_other_devices).addItemDecoration(
            HorizontalDecoration(
                ContextCompat.getColor(
                    this,
                    R.color.divider
                )
            )
        )

        mOtherUserDeviceAdapter = UserDeviceAdapter(
            mOtherUserDevices
        )
        findViewById<RecyclerView>(R.id.rv_other_devices).adapter = mOtherUserDeviceAdapter

        // Bound to the activity lifecycle; every emission rebuilds the list, with isAccepted "1"
        // shown as MY_DEVICE and any other value, null included, as WAITING_FOR_CONFIRMATION.
        MyDatabase.getDataBase().userDeviceDao.queryMyDevices().observe(this, Observer {
            mUserDevices.clear()
            for (device in it) {
                if (device.isAccepted == "1") {
                    device.mItemType = UserDeviceAdapter.MY_DEVICE
                } else {
                    device.mItemType = UserDeviceAdapter.WAITING_FOR_CONFIRMATION
                }
                mUserDevices.add(device)
            }
            mUserDeviceAdapter.notifyDataSetChanged()
        })
        // Fills the second list from the server, independent of the local observer above.
        userDevice()

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_add_other_devices).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add_my_devices).setOnClickListener(this)
        // Only mUserDeviceAdapter gets row clicks, so onItemClick never sees the other adapter.
        mUserDeviceAdapter.setOnItemClickListener(this)
        mUserDeviceAdapter.setOnItemChildClickListener(this)
        mOtherUserDeviceAdapter.setOnItemChildClickListener(this)
        // Routes the toolbar item through OnCenterItemClick with START_SCAN_QR_AC, which reopens
        // the connect dialog via addFriend.
        toolbar.menu.getItem(0).setOnMenuItemClickListener {
            OnCenterItemClick(null, START_SCAN_QR_AC)
            true
        }
    }

    /**
     * Only "refresh.devices" is acted on, re-running userDevice; modUserDeviceName posts it after
     * a rename, and every other message is ignored.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent.message) {
            "refresh.devices" -> {
                userDevice()
            }
            else -> {
            }

        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by identity against fresh findViewById lookups.
        when (v) {
            findViewById<ImageView>(R.id.iv_add_other_devices) -> {
                startActivity(Intent(this, BindDeviceActivity::class.java))
            }
            findViewById<ImageView>(R.id.iv_add_my_devices) -> startActivity(Intent(this, ActivateDeviceActivity::class.java))
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        when (adapter) {
            mUserDeviceAdapter -> {
                // Devices still waiting for confirmation ignore taps; accepted ones open
                // DeviceUserActivity with the UserDevice under the "userDevice" extra.
                if (mUserDevices.get(position).isAccepted == "1") {
                    val intent = Intent(this, DeviceUserActivity::class.java)
                    intent.putExtra("userDevice",mUserDevices.get(position));
                    startActivity(intent);
                }
            }
            else -> {
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // Child clicks from mUserDeviceAdapter fall into the empty branch; only the other list's
        // buttons do anything.
        when (adapter) {
            mOtherUserDeviceAdapter -> {
                when (view?.id) {
                    R.id.iv_video_call -> {
                        // false tells step2VideoCall and step2VoiceCall to read position from
                        // mOtherUserDevices.
                        step2VideoCall(position,false);
                    }
                    R.id.iv_voice_call -> {
                        step2VoiceCall(position,false);
                    }
                    R.id.iv_title_item_textsc_textsc_imageec_imageec -> {
                        showEditNameDialog(
                            mOtherUserDevices.get(position).device_name, User.id,
                            mOtherUserDevices.get(position).device_id
                        )
                    }
                    // Both this button and the QR icon below lead to the same connect-code
                    // request.
                    R.id.iv_content_item_textsts_textsts_textsb_imageec_imageec -> {
                        requestDeviceConnectCode(mOtherUserDevices.get(position))
                    }
                    R.id.iv_title_item_textsc_textsc_imageec_qr -> {
                        requestDeviceConnectCode(mOtherUserDevices.get(position))
                    }
                    R.id.iv_content_item_textsc_textsc_imageec_imageec -> {
                        showDeleteTipDialog(position)
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * On confirm, the device is read from mOtherUserDevices by position at that moment and unbound
     * for User.id; the dialog is dismissed right after the request is sent, not on its result.
     */
    private fun showDeleteTipDialog(position: Int) {
        val dialog = OperationTipDialog(
            this,
            R.layout.activity_operation_tip_dialog, getString(R.string.unbind_tip)
        )
        dialog.setOnCenterItemClickListener(object : OperationTipDialog.OnCenterItemClickListener {
            override fun OnCenterItemClick(dialog: OperationTipDialog?, id: Int) {
                when (id) {
                    R.id.btn_sure -> {
                        deleteMyDevice(
                            User.id,
                            mOtherUserDevices.get(position).device_id,
                            mOtherUserDevices.get(position)
                        )
                        dialog?.dismiss()

                    }
                    else -> {

                    }
                }
            }

        })
        dialog.show()
    }

    /**
     * Shared by addFriend and showEditNameDialog; whichever opens last owns the pending keyboard
     * task.
     */
    private var keyboardTask: TimerTask? = null
    private var timer: Timer? = null

    /**
     * Rename flow: empty input shows a toast and keeps the dialog open; input equal to the current
     * name, for example "Kitchen" left as "Kitchen", just closes it; anything else calls
     * modUserDeviceName, which closes the dialog on success.
     */
    private fun showEditNameDialog(name: String, userId: Int, device_id: Int) {
        editNameDialog = EditNameDialog(
            this,
            R.layout.activity_edit_name_dialog,
            name
        )
        editNameDialog.setOnCenterItemClickListener(object : EditNameDialog.OnCenterItemClickListener {
            override fun OnCenterItemClick(dialog: EditNameDialog?, id: Int) {
                when (id) {
                    R.id.btn_sure -> {
                        val rename_name = editNameDialog.getInputContent()
                        if (rename_name.length == 0) {
                            ToastUtils.showLong(getString(R.string.invalid_name))
                        } else if (rename_name == name) {
                            dialog!!.dismiss();
                        } else {
                            modUserDeviceName(rename_name, userId, device_id)
                        }
                    }
                    else -> {

                    }
                }
            }
        })
        editNameDialog.show()

        //弹出软键盘定时器
        if (timer != null) {
            timer!!.cancel()
        }
        if (keyboardTask != null) {
            keyboardTask!!.cancel()
        }
        // New Timer because the previous one may have been cancelled above.
        timer = Timer()
        keyboardTask = object : TimerTask() {
            override fun run() {
                runOnUiThread { editNameDialog.showKeyboard() }
            }
        }
        timer!!.schedule(keyboardTask, 600)
    }

    /**
     * 修改设备名称
     */
    private fun modUserDeviceName(rename_name: String, user_id: Int, device_id: Int) {
        // Runs on the io scheduler with results on the main thread; success posts
        // "refresh.devices", which makes onMessageEvent reload the list, then closes the rename
        // dialog if still open.
        RetrofitManager.getService(ModUserDeviceNameService::class.java)
            .modUserDeviceName(user_id, device_id, rename_name, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this@DevicesActivity) {
                override fun onSuccess(data: String) {
                    EventBus.getDefault().post(
                        MessageEvent("refresh.devices")
                    )
                    if (editNameDialog.isShowing) {
                        editNameDialog.dismiss()
                    }
                }
            })
    }

    /**
     * Creates a new dialog per call and renders the code only after show().
     */
    fun showQRCODE(connectCode: String) {
        myCreateQRViewDialog = MyCreateQRViewDialog(
            this@DevicesActivity,
            R.layout.activity_create_qrcode_dialog
        )
        myCreateQRViewDialog.show()
        myCreateQRViewDialog.createQRCode(connectCode)
    }

    private fun status(device: UserDevice) {
        RetrofitManager.getService(DeviceStatusService::class.java)
            .status(User.id, device.device_id, "unbind", "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {

                override fun onSuccess(data: String) {
                    val stateMessageEntity = StateMessageEntity(
                        0,
                        4,
                        System.currentTimeMillis(),
                        "",
                        "",
                        -1,
                        device.device_name,
                        "",
                        device.device_id,
                        "",
                        ""
                    )
                    GlobalScope.launch {
                        MyDatabase.getDataBase().userDeviceDao.delete(device)
                        ToastUtils.showShort(R.string.device_unbinding_successful)
                    }
                }

            })

    }

    /**
     * Fetches devices for User.id with User.systemToken; the same observer also handles the IM
     * account data through onImSuccess.
     */
    fun userDevice() {

        RetrofitManager.getService(UserDeviceApi::class.java)
            .userDevice(User.id, User.systemToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {

                override fun onSuccess(data: String) {
                    LogUtils.dTag(mTag, data)
                    // The response body is a JSON array of UserDevice.
                    val userDevices = Gson().fromJson<List<UserDevice>>(
                        data,
                        object : TypeToken<List<UserDevice>>() {}.type
                    )
                    mOtherUserDevices.clear()
                    for (userDevice in userDevices) {
                        try {
                            // Names arrive URL-encoded; "Living%20Room" becomes "Living Room", and
                            // a name that fails to decode is kept raw.
                            userDevice.device_name = URLDecoder.decode(userDevice.device_name, "UTF-8")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Accepted devices become OTHER_DEVICE here, unlike the MY_DEVICE label
                        // used for the local list.
                        if (userDevice.isAccepted == "1") {
                            userDevice.mItemType = UserDeviceAdapter.OTHER_DEVICE
                        } else {
                            userDevice.mItemType = UserDeviceAdapter.WAITING_FOR_CONFIRMATION
                        }
                        mOtherUserDevices.add(userDevice)
                    }
                    mOtherUserDeviceAdapter.notifyDataSetChanged()
                    // Replaces the whole local table with this response, decoded names included,
                    // since the same objects are inserted; the delete runs before the insert
                    // inside one coroutine.
                    GlobalScope.launch {
                        MyDatabase.getDataBase().userDeviceDao.deleteAll()
                        MyDatabase.getDataBase().userDeviceDao.insert(userDevices)
                    }
                }

                override fun onImSuccess(data: String) {
                    LogUtils.dTag(mTag, data)
                    val userims = Gson().fromJson<List<UserIm>>(
                        data,
                        object : TypeToken<List<UserIm>>() {}.type
                    )
                    // Every entry overwrites the same User and Constant fields, so with several
                    // entries the last one wins.
                    userims.forEach {
                        try {
                            User.imType = it.user_videocall_type
                            User.imUsername = it.user_videocall_username
                            val charArrayPwd =
                                it.user_videocall_password.toCharArray()
                            val decodeCharArray = CharArray(charArrayPwd.size)
                            // Each character code is lowered by one, so "b2" becomes "a1".
                            for (i in 0 until charArrayPwd.size) {
                                decodeCharArray[i] = (charArrayPwd[i].toInt() - 1).toChar()
                            }
                            User.imPassword = String(decodeCharArray)

                            //设置环信账户
                            Constant.IM_CALL_TYPE = User.imType
                            Constant.IM_USER_NAME = User.imUsername
                            Constant.IM_USER_PWD = User.imPassword
                        } catch (e: Exception) {

                        }
                    }
                }

            })
    }

    /**
     * Unbinds through StatusService; on success it reloads the list from the server, removes the
     * local row and stores a StateMessageEntity carrying the device's name, id and the current
     * time.
     */
    private fun deleteMyDevice(userId: Int, device_id: Int, device: UserDevice) {
        RetrofitManager.getService(StatusService::class.java)
            .status(userId, device_id, "unbind")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {

                override fun onSuccess(data: String) {
                    val stateMessageEntity = StateMessageEntity(
                        0,
                        4,
                        System.currentTimeMillis(),
                        "",
                        "",
                        -1,
                        device.device_name,
                        "",
                        device.device_id,
                        "",
                        ""
                    )
                    userDevice()
                    GlobalScope.launch {
                        MyDatabase.getDataBase().userDeviceDao.delete(device)
                        MyDatabase.getDataBase().messageDao.insert(stateMessageEntity)
                        ToastUtils.showShort(R.string.device_unbinding_successful)
                    }
                }

            })
    }


    /**
     * Dialog callback for MyDialog1, and also reached from the toolbar with START_SCAN_QR_AC.
     */
    override fun OnCenterItemClick(dialog: MyDialog1?, id: Int) {
        when (id) {
            R.id.btn_cancle -> {
            }
            R.id.btn_sure -> {
                if (dialog != null) {
                    // Input must be 1 to 9 characters: "12345" is sent, while "" or "1234567890"
                    // (10 characters) only shows a toast.
                    if (TextUtils.isEmpty(dialog.getInputContent()) || dialog.getInputContent().length > 9) {
                        ToastUtils.showLong(resources.getString(R.string.intpu_error_qr))
                    } else {
                        connectDeviceByQRCode(dialog.getInputContent())
                    }
                }
            }
            R.id.scan_qr -> {
                // The camera permission is requested first; CaptureActivity starts only once it is
                // granted, and its result comes back in onActivityResult.
                PermissionHelper.request(
                    this,
                    arrayOf("android.permission.CAMERA"),
                    PermissionHelper.REQUEST_CAMERA,
                    object : PermissionHelper.SimpleCallback {
                        override fun onGranted() {
                            val intent = Intent(
                                this@DevicesActivity,
                                CaptureActivity::class.java
                            )
                            this@DevicesActivity.startActivityForResult(intent, SCAN_QR_AC)
                        }
                    })
            }
            START_SCAN_QR_AC -> addFriend()
        }
    }

    /**
     * Any resultCode is accepted as long as data is present; a missing extra becomes "".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCAN_QR_AC) {
            if (data != null) {
                val contents = data.getStringExtra(SCAN_QR_AC_RESULT) ?: ""
                // The scanned text is shown in the dialog's field and submitted at once.
                myDialog1.setInputContent(contents)
                connectDeviceByQRCode(contents)
            }
        }
    }

    /**
     * Sends the device id as a string with User.pushToken; a QR code dialog appears only when a
     * non-empty code comes back.
     */
    private fun requestDeviceConnectCode(bean: UserDevice){
        RetrofitManager.getService(RequestDeviceConnectCodeService::class.java)
            .requestDeviceConnectCode(bean.device_id.toString(), User.pushToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {

                override fun onSuccess(data: String) {
                    var deviceConnectCode: DeviceConnectCode = Gson().fromJson(data,
                        DeviceConnectCode::class.java)
                    if(deviceConnectCode.deviceConnectionCode.length != 0){
                        showQRCODE(deviceConnectCode.deviceConnectionCode)
                    }
                }

                // Only code 421 gives feedback here; other failure codes show nothing from this
                // override.
                override fun onFail(code:Int) {
                    when(code){
                        421->{
                            ToastUtils.showLong(resources.getString(R.string.connecting_not_allowed))
                        }
                    }
                }

            })
    }

    /**
     * On success it closes the connect dialog, reloads the server list, and from then on also
     * rebuilds mOtherUserDevices on every mAllDevices emission.
     */
    private fun connectDeviceByQRCode(connectCode: String) {
        RetrofitManager.getService(ConnectDiveceByQrCodeService::class.java)
            .connectDiveceByQrCode(connectCode, "VPhoto", "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this, 1) {

                override fun onSuccess(data: String) {
                    val deviceUser = Gson().fromJson(data, DeviceUser::class.java)
                    if (myDialog1.isShowing) {
                        myDialog1.dismiss()
                    }
                    userDevice()
                    // One observer, however often a code connects; each device keeps its pending
                    // state as userDevice sets it.
                    mAllDevices.removeObservers(this@DevicesActivity)
                    // Each emission clears and refills the other list, applying the same
                    // isAccepted "1" rule as userDevice.
                    mAllDevices.observe(
                        this@DevicesActivity,
                        Observer { userDeviceEntities ->
                            mOtherUserDevices.clear()
                            for (entity in userDeviceEntities) {
                                entity.mItemType = if (entity.isAccepted == "1") UserDeviceAdapter.OTHER_DEVICE else UserDeviceAdapter.WAITING_FOR_CONFIRMATION
                                mOtherUserDevices.add(entity)
                            }
                            mOtherUserDeviceAdapter.notifyDataSetChanged()
                        })
                }


            })

    }

    /**
     * Needs both CAMERA and RECORD_AUDIO; once granted, it takes the device from mUserDevices or
     * mOtherUserDevices, depending on mydevice, and invites that device's deviceVideoCallUsername
     * as a one-element array.
     */
    fun step2VideoCall(position: Int,mydevice:Boolean) {
        PermissionHelper.request(
            this,
            arrayOf("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO"), PermissionHelper.REQUEST_CAMERA_RECORD_AUDIO, object : PermissionHelper.SimpleCallback {
                override fun onGranted() {
                    val device: UserDevice
                    if(mydevice){
                        device = mUserDevices.get(position);
                    }
                    else{
                        device = mOtherUserDevices.get(position);
                    }

                    val refs = ArrayList<ImAddFriendInfoRef>()
                    val imref = ImAddFriendInfoRef();
                    imref.videoCallName = device.deviceVideoCallUsername;
                    refs.add(imref)
                    val attr: Map<String, Any> = HashMap()
                        // This call differs from step2VoiceCall only in its third argument, 0 here
                        // against 1 there.
                        EaseCallKit.getInstance().startInviteMultipleCall(
                            refs.map {
                                it.videoCallName
                            }.toTypedArray(), attr,0,1)

                }
            })
    }

    /**
     * Same as step2VideoCall but asks only for RECORD_AUDIO and passes 1 as the third argument.
     */
    fun step2VoiceCall(position: Int,mydevice:Boolean) {
        PermissionHelper.request(
            this,
            arrayOf(
                "android.permission.RECORD_AUDIO"), PermissionHelper.REQUEST_RECORD_AUDIO, object : PermissionHelper.SimpleCallback {
                override fun onGranted() {
                    val device: UserDevice
                    if(mydevice){
                        device = mUserDevices.get(position);
                    }
                    else{
                        device = mOtherUserDevices.get(position);
                    }
                    val refs = ArrayList<ImAddFriendInfoRef>()
                    val imref = ImAddFriendInfoRef();
                    imref.videoCallName = device.deviceVideoCallUsername;
                    refs.add(imref)
                    val attr: Map<String, Any> = HashMap()
                    EaseCallKit.getInstance().startInviteMultipleCall(
                        refs.map {
                            it.videoCallName
                        }.toTypedArray(), attr,1,1)
                }
            })
    }

}
