package com.calmevio.smartphoto.ui

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.hw.videoprocessor.VideoProcessor
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.BaseObserver
import com.calmevio.smartphoto.entity.PushMessageEntity
import com.calmevio.smartphoto.util.PixelUtil
import com.calmevio.smartphoto.widget.WaitDialog
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.cybergarage.upnp.std.av.controller.MediaController

class SendVideoActivity : BasePhotoActivity() {
    private fun checkNetEnvironment(deviceIds: ArrayList<Int>, deviceNames: String) {
        GlobalScope.launch(Dispatchers.IO) {
            controller=MediaController()
            controller!!.start()
            LogUtils.dTag(TAG, "创建控制点,开始搜寻设备")
            launch(Dispatchers.Main) {
                mDialog?.show()
            }
            isSearch=true
            // 搜寻最多持续5秒
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    isSearch=false
                }
            }, 5000)
            // Polls the control point's device list every 300 ms until a matching frame is found
            // or the 5-second timer clears isSearch, whichever comes first.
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
                            // Only deviceIds[0] is matched, so other ids in the list never take
                            // part in the LAN search. A device must match both the P2pServer
                            // device type and that id as its friendly name.
                            if ("urn:schemas-upnp-org:device:P2pServer:VPhoto" == dev.deviceType && dev.friendlyName == deviceIds[0].toString()) {
                                LogUtils.dTag(TAG, "发现设备" + dev.friendlyName + " ip" + dev.location)
                                var key = dev.friendlyName
                                var value = dev.location
                                p2pDeviceMap[key] = value
                                // Stops at the first match, so at most one entry is added per
                                // poll.
                                break
                            }
                        }
                    }

                }

                if (p2pDeviceMap.isNotEmpty()) {
                    LogUtils.dTag(TAG, "在局域网内发现了相框设备" + p2pDeviceMap.size + "台")
                    isSearch = false
                }
                delay(300)
            }
            LogUtils.dTag(TAG, "当前设备数" + p2pDeviceMap.size + "台")
            if (mDialog != null) {
                mDialog?.dismiss()
            }
            // The control point is stopped once the search ends, whether or not a device was
            // found.
            controller?.stop()
            if (p2pDeviceMap.isNotEmpty()) {
                var stringSet = p2pDeviceMap.keys
                var first = stringSet.first()
                var addressIp = p2pDeviceMap[first]
                addressIp?.let {
                    // location 形如 http://ip:port/...，截取其中的ip
                    var startIndex = it.indexOf("//")
                    var endIndex = it.lastIndexOf(":")
                    addressIp = it.substring(startIndex + 2, endIndex)
                    LogUtils.dTag(TAG, "截取的ip：$addressIp endIndex:$endIndex")
                    // PushMessageEntity and compressVideo are set up on the main thread, not on
                    // the IO coroutine.
                    launch(Dispatchers.Main) {
                        mPushMessageEntity = PushMessageEntity()
                        mPushMessageEntity!!.receive_id= deviceIds[0]
                        mPushMessageEntity!!.receive_name=deviceNames
                        compressVideo(deviceIds, deviceNames, addressIp)
                    }
                }
            }else{
                // With no frame on the LAN a null address is passed, which later sends the video
                // through the upToken upload path.
                launch(Dispatchers.Main) {
                    compressVideo(deviceIds, deviceNames, null)
                }
            }
        }
    }

    private inner class CompressVideoSubscriber : ObservableOnSubscribe<String> {
            override fun subscribe(e: ObservableEmitter<String>) {
                isCompressing = true
                Log.d(TAG, "compressVideo: Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT)
                // VideoProcessor is used only on API 21 and above. Older versions go straight to
                // ffmpegCompress with the same emitter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val ssss = PixelUtil().toPixelList(videoWidth, videoHeight)
                    val outWidth = ssss[0]
                    val outHeight = ssss[1]
                    Log.d(TAG, "compressVideo: outWidth $outWidth outHeight $outHeight")
                    try {
                    VideoProcessor.processor(this@SendVideoActivity)
                        .input(inputPath)
                        .output(outPath)
                        .outWidth(outWidth).outHeight(outHeight)
                            .progressListener { progress ->
                                Log.d(TAG, "compressVideo: progress $progress")
                                if (progress>=1.0) {
                                        e.onNext(compressVideoOutPath!!)
                                }
                            }
                        .process()
                    } catch (exception: Exception) {
                        Log.e(TAG, "compressVideo: e " + exception.message)
                        GlobalScope.launch(Dispatchers.Main) {
                            waitDialog= WaitDialog(this@SendVideoActivity, R.string.continue_compressing)
                        }
                        ffmpegCompress(e)
                    }
                } else {
                    ffmpegCompress(e)
                }
            }
        }

        private inner class CompressVideoObserver(private val addressIp: String?, private val deviceIds: ArrayList<Int>, private val deviceNames: String, context: Context?, ms: Int) :
            BaseObserver<String>(context, ms) {
            override fun onSuccess(zipPath: String) {
                /* 压缩成功，回调的是压缩后视频的路径 */
                isCompressing = false
                // isCompressing is reset before this check, so an empty result still ends the
                // compressing state.
                if (TextUtils.isEmpty(zipPath)) return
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
    }
