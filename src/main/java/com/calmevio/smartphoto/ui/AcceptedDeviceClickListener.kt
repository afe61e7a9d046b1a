/*
 * Handles taps on the accepted-device list: flips the tapped device's checked flag in the
 * activity's shared list, saves it on a background coroutine, then redraws the list.
 */
package com.calmevio.smartphoto.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevio.smartphoto.db.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AcceptedDeviceClickListener(private val activity: SendVideoActivity) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<Any?, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        activity.mAcceptedDevices[position].isChecked =
            !activity.mAcceptedDevices[position].isChecked
        GlobalScope.launch {
            MyDatabase.dataBase.userDeviceDao
                .update(activity.mAcceptedDevices[position])
            // Redraw waits for update and switches to Main, since views change only on the UI
            // thread.
            launch(Dispatchers.Main) {
                activity.mAcceptedDeviceAdapter.notifyDataSetChanged()
            }
        }
    }
}
