/*
 * Discovers the matching photo-frame device over UPnP, turns its description location into a host
 * address, and then starts compression on the main thread. It shares state with the activity: the
 * controller, the isSearch flag (cleared either by a Timer thread or when a device is found), the
 * device list and p2pDeviceMap. When no device is found, compressPhotos is called with an empty
 * address.
 */
package com.calmevio.smartphoto.ui

import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.calmevio.smartphoto.entity.PushMessageEntity
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.cybergarage.upnp.Device
import org.cybergarage.upnp.std.av.controller.MediaController

/**
 * Polls the LAN for up to 5 seconds, every 300 ms, for a P2pServer:VPhoto device whose
 * friendlyName equals deviceIds[0].
 */
suspend fun CoroutineScope.searchDevices(activity: SendPhotosActivity
                                         , deviceIds:ArrayList<Int>
                                         , deviceNames:String){
    // A new controller replaces any previous one on the activity and is stopped once the search
    // ends.
    activity.controller = MediaController()
    activity.controller!!.start()
    LogUtils.dTag("SendPhotosActivity", "创建控制点,开始搜寻设备")
    // The dialog is shown through the main dispatcher, because this function may run on another
    // thread.
    launch(Dispatchers.Main) {
        activity.mDialog?.show()
    }
    activity.isSearch = true
    val timer = Timer()
    // The TimerTask runs on the Timer's own thread and ends the loop after 5000 ms even if no
    // device appears.
    timer.schedule(object : TimerTask() {
        override fun run() {
            activity.isSearch = false
        }
    }, 5000)
    while (activity.isSearch) {
        // The device list is re-read on each pass to pick up devices found since the previous
        // pass.
        activity.mDevicelist = activity.controller!!.deviceList
        if (activity.mDevicelist != null && activity.mDevicelist!!.size()>0) {
            val count = activity.mDevicelist!!.size()
            for (i in 0 until count) {
                val device: Device = activity.mDevicelist!!.getDevice(i)
                if ("urn:schemas-upnp-org:device:P2pServer:VPhoto" == device.deviceType){
                    LogUtils.dTag("SendPhotosActivity", "输出${device.friendlyName} ip${device.location}")
                }
                Log.d(activity.mTag,"输出friendlyName ${device.friendlyName} location ${device.location}")
                Log.d(activity.mTag,"输出DLNA_DEVICE_TYPE urn:schemas-upnp-org:device:P2pServer:VPhoto deviceType ${device.deviceType}")
                Log.d(activity.mTag,"输出friendlyName ${device.friendlyName} deviceIds ${deviceIds[0]}")
                // friendlyName must equal the decimal string of the first id, so id 42 matches
                // "42". The break exits only the for loop.
                if ("urn:schemas-upnp-org:device:P2pServer:VPhoto" == device.deviceType && device.friendlyName == deviceIds[0].toString()) {
                    LogUtils.dTag("SendPhotosActivity", "发现设备${device.friendlyName} ip${device.location}")
                    activity.p2pDeviceMap[device.friendlyName] = device.location
                    break
                }
            }
        }
        // This function never clears p2pDeviceMap, so entries left from an earlier search also end
        // the loop at once.
        if (!activity.p2pDeviceMap.isEmpty()) {
            LogUtils.dTag("SendPhotosActivity", "在局域网内发现了相框设备${activity.p2pDeviceMap.size}台")
            activity.isSearch = false
        }
        delay(300)
    }
    // Cancelling keeps the pending task from clearing isSearch during a later search.
    timer.cancel()

    LogUtils.dTag("SendPhotosActivity", "当前设备数${activity.p2pDeviceMap.size}台")
    activity.mDialog?.dismiss()
    activity.controller?.stop()
    var addressIp = ""
    if (!activity.p2pDeviceMap.isEmpty()) {
        // Only the first stored device is used.
        val ip: String? = activity.p2pDeviceMap[activity.p2pDeviceMap.keys.first()]
        // If the stored location is null, compressPhotos is not called at all.
        ip?.run {
            // 从 location 中截取 ip
            val startIndex =  ip.indexOf("//")
            val endIndex = ip.lastIndexOf(":")
            addressIp = ip.substring(startIndex + 2,endIndex)
            LogUtils.dTag("SendPhotosActivity",  "截取的ip：$addressIp endIndex:$endIndex")
            launch(Dispatchers.Main){
                // The push entity is set only on the LAN path, before compressPhotos reads it.
                activity.mPushMessageEntity = PushMessageEntity().apply {
                    this.receive_id = deviceIds[0]
                    this.receive_name = deviceNames
                }
                activity.compressPhotos(deviceIds,deviceNames, addressIp)
            }
        }
    }else{
        launch(Dispatchers.Main){
            // No device was found, so an empty address is passed.
            activity.compressPhotos(deviceIds,deviceNames, addressIp)
        }
    }
}
