/*
 * Edits a single name, either a device's or a user's, depending on the "type" extra the screen is
 * started with. initData reads the extras and builds one editable row. A submit tap checks the
 * trimmed text and picks one of two requests. On success, each request posts a refresh event on
 * EventBus and closes the screen. The original name kept in name lets an unchanged submission
 * close the screen without any request.
 */
package com.calmevio.smartphoto.ui

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SignUpAdapter
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.DeviceStatusService
import com.calmevio.smartphoto.http.service.ModUserDeviceNameService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_update.*

import org.greenrobot.eventbus.EventBus

class EditNameActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * These fields are filled from the starting Intent in initData. A missing string extra becomes
     * an empty string and a missing id becomes 0.
     */
    private var type = ""
    private var name = ""
    private var user_id = 0
    private var device_id = 0
    private val mData: MutableList<MultipleItem> = mutableListOf()
    private lateinit var mSignUpAdapter: SignUpAdapter

    override fun initLayout(): Int {
        mTitle = getString(R.string.edit_name)
        return R.layout.activity_update
    }

    override fun initData() {
        type = intent.getStringExtra("type") ?: ""
        name = intent.getStringExtra("name") ?: ""
        user_id = intent.getIntExtra("user_id", 0)
        device_id = intent.getIntExtra("device_id", 0)

        // This is the only row, so onClick and onItemChildClick always work on index 0.
        mData.add(
            MultipleItem(
                SignUpAdapter.ICON_EDIT_TEXT,
                R.drawable.ic_account_black,
                R.drawable.ic_clear_black,
                getString(R.string.name),
                name
            )
        )
        mSignUpAdapter = SignUpAdapter(mData)
        rv_update.layoutManager = LinearLayoutManager(this)
        rv_update.adapter = mSignUpAdapter
    }

    override fun initListener() {
        tv_submit_update.setOnClickListener(this)
        mSignUpAdapter.setOnItemChildClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_submit_update -> {
                val new_name = mData[0].content.trim()
                // A blank or all-space entry is empty after trim and is rejected with invalid_name
                // shown on the row.
                if (new_name.isEmpty()) {
                    mData[0].desc = getString(R.string.invalid_name)
                    mSignUpAdapter.notifyItemChanged(0)
                } else if (new_name == name) {
                    finish()
                } else {
                    // Any type other than "device" or "user", including the empty default, matches
                    // no branch, so the tap does nothing and the screen stays open.
                    when (type) {
                        "device" -> modUserDeviceName(new_name)
                        "user" -> remarkName(new_name)
                    }
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // Only this icon reacts. It empties both the text and the error message.
        if (view?.id == R.id.iv_content_item_icon_edit_text) {
            mData[position].content = ""
            mData[position].desc = ""
            mSignUpAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Used for type "user". It sends rename_name with the fixed "rename" action through
     * DeviceStatusService.
     */
    private fun remarkName(rename_name: String) {
        RetrofitManager.getService(DeviceStatusService::class.java)
            .remarkName(
                user_id, device_id,
                "rename", rename_name, "VPhoto"
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this@EditNameActivity) {
                override fun onSuccess(data: String) {
                    // The event is posted before finish so that subscribers to
                    // "refresh.deviceUser" can reload.
                    EventBus.getDefault().post(MessageEvent("refresh.deviceUser"))
                    this@EditNameActivity.finish()
                }
            })
    }

    /**
     * Used for type "device". On success it posts "refresh.devices" instead, so a different set of
     * subscribers reloads.
     */
    private fun modUserDeviceName(rename_name: String) {
        RetrofitManager.getService(ModUserDeviceNameService::class.java)
            .modUserDeviceName(
                user_id,
                device_id,
                rename_name,
                "VPhoto"
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this@EditNameActivity) {
                override fun onSuccess(data: String) {
                    EventBus.getDefault().post(MessageEvent("refresh.devices"))
                    this@EditNameActivity.finish()
                }
            })
    }
}
