/*
 * Lets the user pick or capture a video, tick one or more accepted devices and send the video
 * either straight to a device found on the local network or through a pre-signed cloud upload. The
 * send menu item checks the selection and reads the video's size, rotation and bitrate. With one
 * device it then searches the LAN over UPnP for up to five seconds; with several devices it skips
 * the search. compressVideo re-encodes into the video cache directory, trying VideoProcessor first
 * and falling back to FFmpeg. Its observer sends over P2P when a LAN address was found and
 * otherwise asks for an upload token. Shared fields carry state between these steps, so
 * getVideoInfo must run before compression and getOutPath must run before compressVideoOutPath is
 * read.
 */
package com.calmevio.smartphoto.ui

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hw.videoprocessor.VideoProcessor
import com.hjq.http.EasyHttp
import com.hjq.http.api.UpdateFileApi
import com.hjq.http.listener.OnUpdateListener
import com.smart.video.util.MyUtils
import com.calmevio.cloudframe.common.HorizontalDecoration
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.BaseObserver
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.entity.PushMessageEntity
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.common.CallBack
import com.calmevio.smartphoto.http.entity.S3Signature
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.http.service.PreSignService
import com.calmevio.smartphoto.http.service.UserDeviceApi
import com.calmevio.smartphoto.task.P2pSendTask
import com.calmevio.smartphoto.util.DeviceUUIDUtil
import com.calmevio.smartphoto.util.PermissionHelper
import com.calmevio.smartphoto.util.PixelUtil
import com.calmevio.smartphoto.widget.WaitDialog
import com.zhihu.matisse.internal.utils.EasyLog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_send_video.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.MediaType
import okhttp3.RequestBody

import org.cybergarage.upnp.DeviceList
import org.cybergarage.upnp.std.av.controller.MediaController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SendVideoActivity: BaseActivity() {

    private lateinit var mContext: Context
    /**
     * The chosen video; null means nothing is chosen. It is set from the intent or a camera event
     * and cleared by the delete button.
     */
    var srcFile:File? = null
    /**
     * The re-encoded copy in the cache directory; uploadVideo prefers it over srcFile when it is
     * set.
     */
    var compressSrcFile: File? = null
    /**
     * Backing list handed to the adapter once; the LiveData observer refills this same instance so
     * the adapter keeps seeing it.
     */
    var mAcceptedDevices:ArrayList<UserDevice> = arrayListOf()
    lateinit var mAcceptedDeviceAdapter: BaseQuickAdapter<UserDevice, BaseViewHolder>
    /**
     * Mirror of the database's checked-device query; the send handler reads it instead of the
     * adapter items.
     */
    private var mCheckedDevices: ArrayList<UserDevice> = arrayListOf()
    var mDialog: Dialog? = null   //自定义dialog
    var mDevicelist:DeviceList? = null
    /**
     * Loop flag for the LAN search, cleared either by the five-second timer or by a matching
     * device.
     */
    var isSearch = false
    var waitDialog: WaitDialog? = null
    /**
     * Matching LAN devices keyed by UPnP friendlyName, with their location URL as the value;
     * cleared at the start of every send.
     */
    val p2pDeviceMap = mutableMapOf<String,String>()
    var controller: MediaController? = null
    lateinit var mPushMessageEntity: PushMessageEntity
    /**
     * Width, height, rotation and bitrate stay at these defaults until getVideoInfo fills them
     * from the file's metadata.
     */
    var videoWidth = -1 //全局宽
    var videoHeight = -1
    private var videoRotation = -1
    private var videoBitRate = 800
    /**
     * Holds "(token)" for the last device in mCheckedDevices iteration order; insertData appends
     * it to the stored device name.
     */
    private lateinit var deviceTokenName:String

    private var isCancelled = false
    /**
     * True from the start of compression until the observer receives a result.
     */
    var isCompressing = false
    private var materialDialog: MaterialDialog? = null

    /**
     * Sets the title and menu flag used by the base activity before returning the layout to
     * inflate.
     */
    override fun initLayout(): Int {
        mTitle = getString(R.string.send_video)
        hasMenu = true
        return  R.layout.activity_send_video
    }

    override fun initData() {
        mContext = this
        toolbar.menu.getItem(0).setIcon(R.drawable.ic_send_white)

        // Tag 1 opens with no video and shows the add button instead of a thumbnail.
        val tag = intent.getIntExtra("tag",0)   // tag = 0 处理意图中的视频
        if(tag == 0){
            val videoPath = intent.getStringExtra("video")
            if (videoPath != null) {
                Glide.with(this).load(videoPath).into(iv_thumbnail_send_video)
                srcFile = File(videoPath)
            }
        }else if(tag == 1){
            cl_thumbnail_send_video.visibility = View.INVISIBLE
            iv_add_send_video.visibility = View.VISIBLE
        }
        rv_devices_send_video.layoutManager = LinearLayoutManager(this)
        rv_devices_send_video.addItemDecoration(HorizontalDecoration(ContextCompat.getColor(this,R.color.divider)))
        mAcceptedDeviceAdapter = object : BaseQuickAdapter<UserDevice, BaseViewHolder>(R.layout.item_check_device,mAcceptedDevices){
            override fun convert(helper: BaseViewHolder, item: UserDevice?) {
                if (item != null) {
                    // A blank name is written back onto the item as "VPhoto", so the default also
                    // sticks to that object.
                    if (item.device_name.isEmpty()) {
                        item.device_name = "VPhoto"
                    }
                    // Each row shows "name(token)"; a blue check marks a device whose isChecked
                    // flag is set.
                    helper.setText(R.id.tv_title_item_check_device,"${item.device_name}(${item.device_token})")
                            .setImageResource(R.id.iv_check_item_check_device,if (item.isChecked) R.drawable.ic_check_blue else R.drawable.transparent)

                }
            }
        }
        rv_devices_send_video.adapter = mAcceptedDeviceAdapter
        // Clear-then-addAll replaces the contents in place, so the adapter's list reference stays
        // valid across database updates.
        MyDatabase.dataBase.userDeviceDao.queryAcceptedDevices().observe(this, object : Observer<List<UserDevice>>{
            override fun onChanged(list: List<UserDevice>?) {
                mAcceptedDevices.clear()
                mAcceptedDevices.addAll(list!!)
                mAcceptedDeviceAdapter.notifyDataSetChanged()
            }
        })
        // Keeps mCheckedDevices in step with the database, which the item click listener updates.
        MyDatabase.dataBase.userDeviceDao.queryCheckedDevices().observe(this, object : Observer<List<UserDevice>>{
            override fun onChanged(list: List<UserDevice>?) {
                mCheckedDevices.clear()
                mCheckedDevices.addAll(list!!)
            }
        })

        // Loading dialog shown while the LAN search runs; it cannot be dismissed by touching
        // outside.
        val view = View.inflate(mContext, R.layout.view_loading, null)
        mDialog = Dialog(this, R.style.DialogTheme)
                .apply {
                    this.setContentView(view)
                }
        mDialog?.setCanceledOnTouchOutside(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageCameraEvent) {
        if (event.type == MessageCameraEvent.CaptureType.CAPTURE_PICTURE_SEND_VIDEO) { // 收到拍摄之后的视频，显示缩略图
            val pictureList = event.pictureList

            // The first captured path becomes the source video.
            srcFile = File(pictureList[0])
            Runnable {
                cl_thumbnail_send_video.visibility = View.VISIBLE
                iv_thumbnail_send_video.visibility = View.VISIBLE
                Glide.with(this).load(srcFile).into(iv_thumbnail_send_video)
            }.run {
                iv_thumbnail_send_video.post(this)
            }
        }
    }
    override fun initListener() {
        iv_add_send_video.setOnClickListener(this)
        iv_delete_send_video.setOnClickListener(this)
        et_desc_send_video.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows characters left out of 30; typing 12 characters shows "18".
                tv_count_send_video.text = (30 - s.length).toString()
            }

        })
        // Toggling writes the device back to the database, and both LiveData queries then refresh
        // the list and the checked set.
        mAcceptedDeviceAdapter.setOnItemClickListener { _, _, position ->
            val item = mAcceptedDeviceAdapter.data[position]
            //更新选中状态
            item.isChecked = !item.isChecked
            MyDatabase.dataBase.userDeviceDao.updateDevice(item)
        }
        // Checks run in order: a video is chosen, a device is checked, and the file is at most 200
        // MiB (209,715,200 bytes).
        toolbar.menu.getItem(0).setOnMenuItemClickListener {
            if(srcFile == null){
                ToastUtils.showShort(R.string.please_choose_video_first)
            }else if(mCheckedDevices.isEmpty()){
                ToastUtils.showShort(R.string.Please_select_a_device)
            }else if((srcFile?.length() ?: 0L) > 200L * 1024 * 1024){
                ToastUtils.showShort(R.string.file_size_limit)
            }else {
                val absolutePath = srcFile!!.absolutePath
                // Fills the metadata fields that the compression step reads later.
                getVideoInfo(absolutePath)
                Log.d(TAG, "initListener: srcFile absoluteFile${srcFile?.absoluteFile}")
                val deviceIdList = mutableListOf<Int>()
                var deviceName = StringBuilder()
                // Builds a comma-separated name list; with devices A, B and C it gives "A,B,C",
                // with no comma after the element equal to the last one.
                mCheckedDevices.forEach {
                    deviceIdList.add(it.device_id)
                    deviceName.append(it.device_name)
                    deviceTokenName = "(${it.device_token})"
                    if(it != mCheckedDevices[mCheckedDevices.lastIndex]){
                        deviceName.append(",")
                    }
                }
                // mutableListOf creates an ArrayList on the JVM, so this cast succeeds.
                checkNetEnvironment(deviceIdList as ArrayList<Int>, deviceName.toString())
            }
            // Returning true consumes the menu click.
            true
        }
    }

    /**
     * With more than one device the LAN search is skipped and a null address sends the flow to the
     * cloud upload. A single device goes through the LAN search on an IO coroutine. deviceIdList
     * is never empty here because the send handler rejects an empty selection.
     */
    private fun checkNetEnvironment(
            deviceIdList: ArrayList<Int>,
            deviceName: String
    ) {
        p2pDeviceMap.clear()
        LogUtils.dTag(TAG, "选择的设备数 ${deviceIdList.size}  id = ${deviceIdList[0]}")
        if (deviceIdList.size > 1) {
            compressVideo(deviceIdList, deviceName, null)
        } else {
            GlobalScope.launch(Dispatchers.IO){
                checkNetEnvironmentBlock(deviceIdList, deviceName)
            }
        }
    }

    /**
     * Starts a UPnP control point and polls its device list every 300 ms until a match or the
     * timeout. A match is a device of the VPhoto P2P server type whose friendlyName equals the
     * first selected id as a decimal string. The loop runs about 17 polls at most. The result then
     * chooses between a P2P send with a LAN address and a cloud send with a null address.
     */
    private fun checkNetEnvironmentBlock(deviceIds: ArrayList<Int>, deviceNames: String) {
        GlobalScope.launch(Dispatchers.IO) {
            controller=MediaController()
            controller!!.start()
            LogUtils.dTag(TAG, "创建控制点,开始搜寻设备")
            // Dialogs must be shown from the main thread, while this coroutine runs on IO.
            launch(Dispatchers.Main) {
                mDialog?.show()
            }
            isSearch=true
            // 搜寻最多持续5秒
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isSearch=false
                }
            }, 5000)
            while (isSearch) {
                mDevicelist = controller!!.deviceList
                mDevicelist?.let { deviceList ->
                    if (deviceList.size() > 0) {
                        val devCnt = deviceList.size()
                        for (loop in 0 until devCnt) {
                            val dev = deviceList.getDevice(loop)
                            LogUtils.dTag("SendPhotosActivity", "输出 " + dev.friendlyName + " ip " + dev.location)
                            LogUtils.dTag("SendPhotosActivity", "输出 " + dev.deviceType + " DLNA_DEVICE_TYPE urn:schemas-upnp-org:device:P2pServer:VPhoto")
                            LogUtils.dTag("SendPhotosActivity", "输出 " + dev.friendlyName + " deviceIds " + deviceIds[0])
                            if ("urn:schemas-upnp-org:device:P2pServer:VPhoto" == dev.deviceType && dev.friendlyName == deviceIds[0].toString()) {
                                LogUtils.dTag(TAG, "发现设备" + dev.friendlyName + " ip" + dev.location)
                                var key = dev.friendlyName
                                var value = dev.location
                                p2pDeviceMap[key] = value
                                // Stops scanning the current list after the first match.
                                break
                            }
                        }
                    }

                }

                // Any match ends the search before the timeout.
                if (p2pDeviceMap.isNotEmpty()) {
                    LogUtils.dTag(TAG, "在局域网内发现了相框设备" + p2pDeviceMap.size + "台")
                    isSearch = false
                }
                delay(300)
            }
            // Discards the pending timeout task when the loop ended early.
            timer.cancel()
            LogUtils.dTag(TAG, "当前设备数" + p2pDeviceMap.size + "台")
            if (mDialog != null) {
                mDialog?.dismiss()
            }
            // Stops the control point once the search is over.
            controller?.stop()
            if (p2pDeviceMap.isNotEmpty()) {
                var stringSet = p2pDeviceMap.keys
                // The key must equal the single selected id, so the map holds at most one entry.
                var first = stringSet.first()
                var addressIp = p2pDeviceMap[first]
                addressIp?.let {
                    // location 形如 http://ip:port/...，截取其中的ip
                    var startIndex = it.indexOf("//")
                    var endIndex = it.lastIndexOf(":")
                    addressIp = it.substring(startIndex + 2, endIndex)
                    LogUtils.dTag(TAG, "截取的ip：$addressIp endIndex:$endIndex")
                    // The push entity is created only on this LAN path, and uploadVideo's P2P
                    // branch reads it.
                    launch(Dispatchers.Main) {
                        mPushMessageEntity = PushMessageEntity()
                        mPushMessageEntity.receive_id= deviceIds[0]
                        mPushMessageEntity.receive_name=deviceNames
                        compressVideo(deviceIds, deviceNames, addressIp)
                    }
                }
            }else{
                // No device answered on the LAN, so the null address sends the video by cloud
                // upload.
                launch(Dispatchers.Main) {
                    compressVideo(deviceIds, deviceNames, null)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when(v?.id){
            R.id.iv_add_send_video -> {
                selVideo()
            }
            // Clearing srcFile returns the screen to the state the send check rejects.
            R.id.iv_delete_send_video -> {
                srcFile = null
                et_desc_send_video.setText(null)
                cl_thumbnail_send_video.visibility = View.INVISIBLE
                iv_add_send_video.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Requests a pre-signed upload for the chosen devices, with fields built as JSON strings. For
     * ids 3 and 7, "/a/clip.mp4" and the text "hi", it sends {"device_id":[3,7]},
     * {"clip.mp4":{"desc":"hi"}} and ["/a/clip.mp4"]. The name and path come from srcFile, not the
     * compressed copy.
     */
    fun getUptoken(id: ArrayList<Int>,name: String){
        var map = HashMap<String, Any>()
        map.put("device_id",id)
        val srcPath = srcFile!!.absolutePath
        val index = srcPath.lastIndexOf("/") + 1
        val path = srcPath.substring(index)
        val desc = "{\"${path}\":{\"desc\":\"${et_desc_send_video.text.toString().trim()}\"}}"
        val files = "[\"$srcPath\"]"
        RetrofitManager.getService(PreSignService::class.java)
                .tokenVideo(User.id,
                        DeviceUUIDUtil.getInstance().uuid,
                        Gson().toJson(map),
                        "VPhoto",
                        "mp4",
                        desc,
                        files)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UptokenObserver(this, id, name, this))
    }

    /**
     * Fetches the user's VPhoto devices and passes the response to UserDeviceObserver on the main
     * thread.
     */
    fun userDevice() {
        RetrofitManager.getService(UserDeviceApi::class.java)
                .userDevice(User.id, "VPhoto")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserDeviceObserver())
    }

    /**
     * A null signature means a direct P2P send to ip; otherwise the file goes through cloudSend.
     * The compressed copy is sent when it exists, else the original.
     */
    fun uploadVideo(s3Signature: S3Signature?, deviceIds: ArrayList<Int>, deviceName: String, ip: String) {
        val absoluteFile  = compressSrcFile ?: srcFile
        if(s3Signature == null){

            // File.name holds no "/", so index is 0 and the whole name is kept.
            val srcName = srcFile!!.name
            val index = srcName.lastIndexOf("/") + 1
            val fileName = srcName.substring(index)
            val text = et_desc_send_video.text.toString()
            // The description is attached only when it is not blank, but it is stored untrimmed.
            if (text.trim().length > 0) {
                val textJson = JsonObject()
                val desc = JsonObject()
                desc.addProperty("desc", et_desc_send_video.text.toString())
                textJson.add(fileName, desc)
                mPushMessageEntity.text.add(textJson)
            }
            mPushMessageEntity.type = "video"
            mPushMessageEntity.sender_id = User.id
            mPushMessageEntity.sender_name = User.name
            mPushMessageEntity.sender_account = User.account
            mPushMessageEntity.sender_avatar = User.avatar
            mPushMessageEntity.sender_platform = "app"
            mPushMessageEntity.file_name = fileName
            mPushMessageEntity.platform = "app"
            mPushMessageEntity.time = System.currentTimeMillis()

            // Sends the ip, the file path and the filled push entity; on success it records a
            // state message for the first device.
            P2pSendTask(this, object : CallBack {
                override fun onSuccess() {
                    insertData(ip, deviceName, deviceIds[0])
                }

                override fun onFailure(errorCode: String, errorMessage: String) {
                }
            }).execute(ip, absoluteFile!!.absolutePath, mPushMessageEntity)
        }else{
            cloudSend(s3Signature, absoluteFile, deviceIds, deviceName)
        }
    }

    /**
     * Shows a non-dismissable progress dialog and PUTs the file as video/mp4 to the pre-signed
     * URL. On success it posts an upload-history event, opens SuccessActivity and finishes this
     * activity. On failure it shows a toast and the activity stays open.
     */
    private fun cloudSend(s3Signature: S3Signature, absoluteFile: File?, deviceIds: ArrayList<Int>, deviceName: String) {
        materialDialog = MaterialDialog(mContext).show {
            title(R.string.sending)
            customView(
                    viewRes = R.layout.item_progress_dialog
            )
            cancelOnTouchOutside(false)
            setOnCancelListener {
                isCancelled = true
            }
        }

        val pbDialog = materialDialog?.getCustomView()?.findViewById<ProgressBar>(R.id.pb_item_progress_dialog)
        val progressTextView =
                materialDialog?.getCustomView()?.findViewById<TextView>(R.id.tv_progress_item_progress_dialog)
        val sizeTextView =
                materialDialog?.getCustomView()?.findViewById<TextView>(R.id.tv_size_item_progress_dialog)
        // The bar works in bytes, so its maximum is the file length as an Int.
        pbDialog?.max = absoluteFile?.length()?.toInt() ?: 0
        pbDialog?.progress = 0
        progressTextView?.text = "0%"
        sizeTextView?.text = "0/${ConvertUtils.byte2FitMemorySize(absoluteFile?.length() ?: 0)}"

        val requestBody = RequestBody.create(MediaType.parse("video/mp4"), absoluteFile)
        EasyHttp.put(this)
                .api(UpdateFileApi(s3Signature.preSignedUrl))
                .body(requestBody)
                .request(object : OnUpdateListener<Void?> {
                    // Called after success or failure, so the dialog closes either way.
                    override fun onEnd(call: Call?) {
                        if (materialDialog != null && materialDialog!!.isShowing) {
                            materialDialog?.dismiss()
                        }
                    }

                    override fun onSucceed(result: Void?) {
                        EasyLog.d(TAG, "准备存储数据库" + s3Signature.key)
                        EventBus.getDefault().post(MessageCameraEvent(MessageCameraEvent.CaptureType.UPLOAD_HISTORY, null))
                        val intent = Intent(this@SendVideoActivity, SuccessActivity::class.java)
                        intent.putExtra("type", "video")
                        startActivity(intent)
                        finish()
                        EasyLog.d(TAG, "上传成功(" + s3Signature.preSignedUrl + ")")
                    }

                    override fun onFail(e: Exception?) {
                        EasyLog.d(TAG, "上传异常(" + s3Signature.preSignedUrl + ") e.message:" + e?.message)
                        ToastUtils.showShort(R.string.failed_to_send)
                    }

                    override fun onProgress(progress: Int, updateByte: Long, totalByte: Long) {
                        // The maximum is reset to the reported total; at 5 MB of 20 MB the text
                        // reads "25%" with sizes like "5.000MB/20.000MB".
                        pbDialog?.max = totalByte.toInt()
                        pbDialog?.progress = updateByte.toInt()
                        progressTextView?.text = "$progress%"
                        sizeTextView?.text = "${
                            ConvertUtils.byte2FitMemorySize(
                                    updateByte
                            )
                        }/${
                            ConvertUtils.byte2FitMemorySize(
                                    totalByte
                            )
                        }"
                    }
                })

    }

    /**
     * Records a successful LAN send as a state message whose payload is the base64 of a
     * one-element JSON array holding the source path. For "/x.mp4" it encodes ["/x.mp4"].
     */
    private fun insertData( ip: String, deviceName: String,deviceId: Int) {

        val jsonStr = "[\"${srcFile!!.absolutePath}\"]" //手机发出本机路径json字符串
        val encodeToString = EncodeUtils.base64Encode(jsonStr).decodeToString()
        val timeStamp = System.currentTimeMillis()
        // The device name list followed by "(token)" of the last checked device.
        val finalDeviceName = "${deviceName}$deviceTokenName"


        val stateMessageEntity = StateMessageEntity(
                0,
                2,
                timeStamp,
                ip,
                "",
                100,
                finalDeviceName,
                "",
                deviceId,
                et_desc_send_video.text.toString().trim(),
                encodeToString
        )
        LogUtils.dTag("lcs",stateMessageEntity.toString())
        // GlobalScope.launch with no dispatcher uses Dispatchers.Default, so the insert runs off
        // the main thread.
        GlobalScope.launch {
            insertMessage(stateMessageEntity)
        }

    }
    /**
     * Asks for camera and storage permissions; VideoPermissionCallback handles the result.
     */
    fun selVideo() {
        PermissionHelper.request(
                this,
                arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                PermissionHelper.REQUEST_CAMERA_STORAGE,
                VideoPermissionCallback(this)
        )
    }
    override fun onPause() {
        super.onPause()
    }

    /**
     * Stops a control point that may still be searching when the screen closes.
     */
    override fun onDestroy() {
        controller?.stop()
        super.onDestroy()
    }
    /**
     * Empties the video cache directory first, so earlier outputs and space-free copies are
     * removed before new ones are made. Compression runs on the IO scheduler, and the result comes
     * back on the main thread to CompressVideoObserver.
     */
    fun compressVideo(deviceIdList: ArrayList<Int>, deviceName: String, addressIp: String?) {
        FileUtils.deleteAllInDir(MyUtils.getVideoCacheDir())
        try{
            Observable.create(
                    CompressVideoSubscriber()
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            CompressVideoObserver(addressIp,deviceIdList,deviceName, this,R.string.compressing)
                    )
        }catch (e:Exception){
            Log.e(TAG, "compressVideo: e ${e.message}", )
        }

    }

    /**
     * On API 21 and up it tries VideoProcessor at the size PixelUtil gives for the stored
     * dimensions; otherwise it uses FFmpeg directly. getInputPath is evaluated before getOutPath,
     * and getOutPath sets compressVideoOutPath for the emit and the observer.
     */
    private inner class CompressVideoSubscriber : ObservableOnSubscribe<String> {
            override fun subscribe(e: ObservableEmitter<String>) {
                isCompressing = true
                Log.d(TAG, "compressVideo: Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val outSize = PixelUtil().toPixelList(videoWidth, videoHeight)
                    val outWidth = outSize[0]
                    val outHeight = outSize[1]
                    Log.d(TAG, "compressVideo: outWidth $outWidth outHeight $outHeight")
                    try {
                    VideoProcessor.processor(this@SendVideoActivity)
                        .input(getInputPath())
                        .output(getOutPath())
                        .outWidth(outWidth).outHeight(outHeight)
                            .progressListener { progress ->
                                Log.d(TAG, "compressVideo: progress $progress")
                                // Progress is a fraction, so 1.0 means the output file is
                                // complete.
                                if (progress>=1.0) {
                                        e.onNext(compressVideoOutPath!!)
                                }
                            }
                        .process()
                    } catch (exception: Exception) {
                        Log.e(TAG, "compressVideo: e " + exception.message)
                        // subscribe runs on an IO thread, so the dialog is built on the main
                        // thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            waitDialog= WaitDialog(this@SendVideoActivity, R.string.continue_compressing)
                        }
                        // Any VideoProcessor exception falls back to FFmpeg on the same emitter.
                        ffmpegCompress(e)
                    }
                } else {
                    ffmpegCompress(e)
                }
            }
        }

        /**
         * An empty path means FFmpeg failed or was cancelled; it returns early, leaving
         * isCompressing false and nothing sent. The output field, not the argument, builds
         * compressSrcFile; both carry the same path when one is emitted. A LAN address chooses the
         * P2P send, otherwise an upload token is requested.
         */
        private inner class CompressVideoObserver(private val addressIp: String?, private val deviceIds: ArrayList<Int>, private val deviceNames: String, context: Context?, msg: Int) :
            BaseObserver<String>(context, msg) {
            override fun onSuccess(compressedPath: String) {
                /* 压缩成功，回调的是压缩后视频的路径 */
                isCompressing = false
                if (TextUtils.isEmpty(compressedPath)) return
                if (waitDialog != null && waitDialog!!.isShowing) waitDialog!!.dismiss()
                if (!TextUtils.isEmpty(compressVideoOutPath)) {
                    compressSrcFile = File(compressVideoOutPath!!)
                    // 没有局域网ip时获取upToken上传，否则直接发到局域网内的设备
                    if (addressIp.isNullOrEmpty()){
                        getUptoken(deviceIds, deviceNames)
                    }else{
                        uploadVideo(null,deviceIds, deviceNames,addressIp)
                    }
                }
            }
        }

    /**
     * Runs FFmpeg synchronously on the calling IO thread. Success emits the output path, while
     * cancel and failure emit an empty string that the observer ignores.
     */
    fun ffmpegCompress(emitter: ObservableEmitter<String>) {
        val command = getCommands()
        Log.d(TAG, "Command command $command")
        val rc: Int = FFmpeg.execute(command)
        Log.d(TAG, "Command returnCode $rc")
        if (rc == Config.RETURN_CODE_SUCCESS) {
            Log.d(TAG, "Command execution completed successfully.")
            LogUtils.dTag(TAG,"压缩成功!!")

            emitter.onNext(compressVideoOutPath!!)
            Log.d(TAG, "compress onFinish!")
        } else if (rc == Config.RETURN_CODE_CANCEL) {
            LogUtils.dTag(TAG,"取消压缩!!")

            emitter.onNext("")
        } else {
            Log.d(
                TAG,
                String.format(
                    "Command execution failed with rc=%d and the output below.",
                    rc
                )
            )
            emitter.onNext("")
            LogUtils.dTag(TAG,"压缩失败!! Command execution failed with rc=$rc and the output below.")
            Config.printLastCommandOutput(Log.INFO)
        }
        Log.d(TAG, "command :  $command")
    }

    /**
     * Path of the current re-encoded output; each call to getOutPath replaces it.
     */
    var compressVideoOutPath: String? = null
    /**
     * getOutPath is called only to set compressVideoOutPath. Bitrate uses integer division before
     * scaling: 4,000,000 bps gives 3906, times 0.8 gives "-b:v 3124.8k". The size comes from the
     * rotation-corrected width and height.
     */
    private fun getCommands(): String {
        val videoAbsolutePath = getInputPath()
        getOutPath()
        Log.d(TAG, "getCommands: newInputPath $compressVideoOutPath")
        Log.d(TAG, "getCommands: srcFile absolutePath ${videoAbsolutePath}")
        Log.d(TAG, "getCommands: videoWidth $videoWidth videoHeight $videoHeight")
        // ffmpeg -i 输入视频 -b:v {视频码率} -s {视频分辨率} -crf 15 输出视频
        return " -i $videoAbsolutePath -b:v ${videoBitRate / 1024 * 0.8}k -s ${PixelUtil().toPixel(getWidth(),getHeight())} -crf 15 $compressVideoOutPath"
    }

    // 获取视频宽高、旋转角度、比特率
    private fun getVideoInfo(path: String) {
        // Each key is forced non-null, so a file missing width, height, rotation or bitrate
        // metadata throws here.
        val mMediaMetadataRetriever = MediaMetadataRetriever()
        mMediaMetadataRetriever.setDataSource(path)
        videoWidth = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
        videoHeight = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
        videoRotation = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
        videoBitRate = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!.toInt()
        Log.d(TAG, "initData: videoWidth $videoWidth videoHeight $videoHeight videoRotation $videoRotation videoBitRate $videoBitRate ")
    }

    /**
     * At 90 or 270 degrees the sides swap; a 1920x1080 file with rotation 90 gives width 1080 and
     * height 1920.
     */
    private fun getWidth() = if (videoRotation == 0 || videoRotation == 180) videoWidth else videoHeight
    private fun getHeight() = if (videoRotation == 0 || videoRotation == 180) videoHeight else videoWidth

    /**
     * A path containing a space is copied into the cache directory as "<timestamp>_" plus the
     * path's last four characters, for example "_.mp4". If the copy fails, the original path is
     * returned unchanged.
     */
    fun getInputPath(): String {
        val cacheDirPath = MyUtils.getVideoCacheDir().absolutePath
        var inputAbsolutePath = srcFile?.absolutePath
        var newVideoPath: String = inputAbsolutePath.toString()
        if (inputAbsolutePath?.contains(" ") == true) {
            // 路径含空格时，把视频复制到缓存目录下的新路径
            val compressVideoName = inputAbsolutePath.substring(inputAbsolutePath.length - 4)
            val copyVideoPath =
                "${cacheDirPath}/${SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(System.currentTimeMillis())}_$compressVideoName"
            Log.d(TAG, "getCommands: copyVideoPath $copyVideoPath")
            val copyRes = FileUtils.copy(inputAbsolutePath, copyVideoPath)
            if (copyRes) {
                newVideoPath = copyVideoPath
                inputAbsolutePath = copyVideoPath
            }
            Log.d(TAG, "getCommands: newVideoPath $newVideoPath")
            Log.d(TAG, "getCommands: inputAbsolutePath ${srcFile?.absolutePath}")
        }
        return newVideoPath
    }

    /**
     * Each call makes a new name from a millisecond timestamp and a random number from 1000 to
     * 9999. It stores the result in compressVideoOutPath as a side effect.
     */
    fun getOutPath(): String {
        val cacheDirPath = MyUtils.getVideoCacheDir().absolutePath
        val mVideoName =
            "${SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(System.currentTimeMillis())}_${((Math.random() * 9 + 1) * 1000).toInt()}"
        compressVideoOutPath = "${cacheDirPath}/${mVideoName}.mp4"
        return compressVideoOutPath.toString()
    }

    companion object{
        @JvmField
        val TAG = SendVideoActivity::class.java.simpleName
    }
}
