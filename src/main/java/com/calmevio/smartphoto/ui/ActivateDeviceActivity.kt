/*
 * Collects a device name, an address and a frame id in three editable rows, checks them when the
 * submit button is tapped and sends a bind request for the current User.id. Each failed check
 * writes an error text into that row's desc and redraws only that row, while a row's clear icon
 * empties both its content and desc. After a successful response the returned UserDevice has its
 * name URL-decoded and is stored together with a matching state message in the local database, and
 * the screen then finishes.
 */
package com.calmevio.smartphoto.ui

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SignUpAdapter
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.http.service.BindService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_update.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivateDeviceActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Index 0 is the device name, 1 the address and 2 the frame id; onClick reads these positions
     * directly.
     */
    private val mData: ArrayList<MultipleItem> = arrayListOf()
    private lateinit var mSignUpAdapter: SignUpAdapter

    override fun initLayout(): Int {
        mTitle = getString(R.string.activate_device)
        return R.layout.activity_update
    }

    override fun initData() {
        mData.add(MultipleItem(SignUpAdapter.EDIT_TEXT, R.drawable.ic_clear_black, getString(R.string.device_name)))
        mData.add(MultipleItem(SignUpAdapter.DEVICE_EMAIL_ADDRESS, getString(R.string.device_email_address)))
        mData.add(MultipleItem(SignUpAdapter.EDIT_TEXT, R.drawable.ic_clear_black, getString(R.string.frame_id)))
        mSignUpAdapter = SignUpAdapter(mData)
        rv_update.layoutManager = LinearLayoutManager(this)
        rv_update.adapter = mSignUpAdapter
    }

    override fun initListener() {
        tv_submit_update.setOnClickListener(this)
        mSignUpAdapter.setOnItemChildClickListener(this)
    }

    @SuppressLint("CheckResult")
    override fun onClick(v: View?) {
        when (v) {
            tv_submit_update -> {
                // The trimmed copies are checked and sent, while the row content itself keeps any
                // surrounding spaces.
                val deviceName = mData[0].content.trim()
                val emailAddress = mData[1].content.trim()
                val frameId = mData[2].content.trim()

                // The checks run in order and stop at the first failure, so a tap marks at most
                // one row.
                if (deviceName.isEmpty()) {
                    mData[0].desc = getString(R.string.invalid_device_name)
                    mSignUpAdapter.notifyItemChanged(0)
                } else if (!Pattern.matches("^[a-zA-Z0-9]([-._]?[a-zA-Z0-9]){5,29}\$", emailAddress)) {
                    mData[1].desc = getString(R.string.email_address_rule)
                    mSignUpAdapter.notifyItemChanged(1)
                } else if (frameId.length < 6) {
                    mData[2].desc = getString(R.string.invalid_frame_id)
                    mSignUpAdapter.notifyItemChanged(2)
                } else {
                    // The frame id goes in as device_token, the address as device_name and the
                    // entered name as deviceUserName.
                    bind(frameId, emailAddress, deviceName)
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_clear_item_edit_text -> {
                // The position from the adapter indexes mData directly.
                mData[position].content = ""
                mData[position].desc = ""
                mSignUpAdapter.notifyItemChanged(position)
            }
        }
    }


    /**
     * Binds a device to the current user
     *
     * @param device_token device token
     * @param device_name device name
     * @param deviceUserName device username
     */
    private fun bind(device_token: String, device_name: String, deviceUserName: String) {
        // The last two arguments are fixed strings sent with every bind.
        RetrofitManager.getService(BindService::class.java)
                .bind(User.id, device_token, device_name, deviceUserName, "mydevice", "VPhoto")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver(this) {

                    override fun onSuccess(data: String) {
                        val userDevice = Gson().fromJson(data, UserDevice::class.java)

                        try {
                            // Decoding turns escapes such as "My%20Frame" or "My+Frame" into "My
                            // Frame" before anything is saved; a malformed escape throws, which
                            // skips both inserts and leaves the screen open.
                            userDevice.device_name = URLDecoder.decode(userDevice.device_name, "UTF-8")

                            // The message is stamped with the current time and carries the decoded
                            // device name and the returned device_id.
                            val stateMessage = StateMessageEntity(0L, 3, System.currentTimeMillis(), "", "", -1, userDevice.device_name, "", userDevice.device_id, "", "")

                            // The inserts run in GlobalScope off the main thread, the device first
                            // and then the message, and finish is reached only after both have
                            // returned.
                            GlobalScope.launch {
                                MyDatabase.getDataBase().getUserDeviceDao().insert(userDevice)
                                MyDatabase.getDataBase().getMessageDao().insert(stateMessage)
                                finish()
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
    }
}
