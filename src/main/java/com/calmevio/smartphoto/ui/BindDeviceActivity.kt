/*
 * Collects a device name and a frame id in two editable rows, checks them, and sends them to the
 * bind service. On success it decodes the returned device, stores it together with a state message
 * in the local database, and closes the page. mData is shared by the adapter and the click
 * handlers. The handlers write an error text into an item's desc and call notifyItemChanged to
 * redraw that row.
 */
package com.calmevio.smartphoto.ui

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
import kotlinx.android.synthetic.main.activity_update.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BindDeviceActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {
    private lateinit var mSignUpAdapter: SignUpAdapter
    /**
     * Position matters: index 0 holds the device name row and index 1 the frame id row, and
     * onClick reads them by these indexes.
     */
    private val mData: MutableList<MultipleItem> = ArrayList()
    override fun initLayout(): Int {
        // Set here because BaseActivity applies mTitle during setContentView, which runs after
        // this method returns.
        mTitle = getString(R.string.bind_device)
        return R.layout.activity_update
    }

    override fun initData() {
        mData.add(MultipleItem(SignUpAdapter.EDIT_TEXT, R.drawable.ic_clear_black, getString(R.string.device_name)))
        mData.add(MultipleItem(SignUpAdapter.EDIT_TEXT, R.drawable.ic_clear_black, getString(R.string.frame_id)))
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
                // Values are trimmed, so a name made only of spaces counts as empty.
                val deviceName = mData[0].content.trim()
                val deviceId = mData[1].content.trim()
                // Only one error is shown per tap: with name "  " and id "123", only the name row
                // gets an error.
                if (deviceName.isEmpty()) {
                    mData[0].desc = getString(R.string.invalid_device_name)
                    mSignUpAdapter.notifyItemChanged(0)
                } else if (deviceId.length < 6) {
                    mData[1].desc = getString(R.string.invalid_frame_id)
                    mSignUpAdapter.notifyItemChanged(1)
                } else {
                    // The id comes first, matching bind's parameter order (device_token,
                    // deviceUserName).
                    bind(deviceId, deviceName)
                }
            }
        }
    }

    /**
     * The clear icon resets both the text and any error on the tapped row.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_clear_item_edit_text -> {
                mData[position].content = ""
                mData[position].desc = ""
                mSignUpAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * The request runs on the io scheduler and the result is handled on the main thread.
     */
    private fun bind(device_token: String, deviceUserName: String) {
        RetrofitManager.getService(BindService::class.java)
                .bind(User.id, device_token, "", deviceUserName, "bounddevice", "VPhoto")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver(this@BindDeviceActivity) {
                    override fun onSuccess(data: String) {
                        val userDevice = Gson().fromJson(data, UserDevice::class.java)
                        try {
                            // Undoes URL encoding, for example "My%20Frame" becomes "My Frame". A
                            // malformed escape throws, and control then goes to the catch block,
                            // so nothing is stored and the page stays open.
                            userDevice.device_name = URLDecoder.decode(userDevice.device_name, "UTF-8")
                            // Only the decoded name, the device id and the current time vary;
                            // every other field is a constant.
                            val binderMessage = StateMessageEntity(0, 3, System.currentTimeMillis(), "", "", -1, userDevice.device_name, "", userDevice.device_id, "", "")
                            // Store the bound device and its state message, then close the page
                            GlobalScope.launch {
                                // The device row is inserted before its message, and both inserts
                                // run in a coroutine rather than on the main thread.
                                MyDatabase.dataBase.userDeviceDao.insert(userDevice)
                                MyDatabase.dataBase.messageDao.insert(binderMessage)
                                finish()
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
    }
}
