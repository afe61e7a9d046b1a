/*
 * Handles the send menu click. It checks that a photo and a device are chosen, builds the device
 * id list and a label string, and hands them to checkNetEnvironment. The menu item is disabled for
 * one second so rapid taps do not resubmit.
 */
package com.calmevio.smartphoto.ui

import android.view.MenuItem
import com.blankj.utilcode.util.ToastUtils
import com.calmevio.smartphoto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SendMenuItemClickListener(
    private val activity: SendPhotosActivity,
    private val sendView: MenuItem
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // A single entry is only the trailing extra entry, meaning no photo has been added.
        if (activity.mPhotos.size == 1) {
            ToastUtils.showShort(R.string.please_add_a_photo)
        } else {
            if (activity.mCheckedDevices.isEmpty()) {
                ToastUtils.showShort(R.string.Please_select_a_device)
            } else {
                val device_id = ArrayList<Int>()
                val deviceName = StringBuilder()
                for (userDevice in activity.mCheckedDevices) {
                    device_id.add(userDevice.device_id)
                    // Each device adds name(token), with commas between, giving for example
                    // A(t1),B(t2).
                    deviceName.append(userDevice.device_name)
                    deviceName.append("(" + userDevice.device_token + ")")
                    if (userDevice != activity.mCheckedDevices.last()) {
                        deviceName.append(",")
                    }
                }
                //防止重复提交
                sendView.isEnabled = false
                activity.checkNetEnvironment(device_id, deviceName.toString())
                // The item is re-enabled after one second on the main thread, whether or not the
                // send has finished.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1000)
                    sendView.isEnabled = true
                }
            }
        }
        // Returning true consumes the click in every branch.
        return true
    }
}
