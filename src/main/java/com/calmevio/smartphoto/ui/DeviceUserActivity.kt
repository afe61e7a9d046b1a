package com.calmevio.smartphoto.ui

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.calmevio.cloudframe.adapter.DeviceManageAdapter
import com.calmevio.cloudframe.common.HorizontalDecoration
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.DeviceUser
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.http.service.AcceptBindService
import com.calmevio.smartphoto.http.service.DeviceStatusService
import com.calmevio.smartphoto.http.service.DeviceUserService
import com.calmevio.smartphoto.http.service.UpdateDeviceAcceptUserService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_device_user.*

import java.io.File
import java.net.URLDecoder

class DeviceUserActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var mDeviceManageAdapter: DeviceManageAdapter
    private lateinit var mDeviceUserAdapter: BaseQuickAdapter<DeviceUser.User, BaseViewHolder>
    private lateinit var mNewDeviceUserAdapter: BaseQuickAdapter<DeviceUser.User, BaseViewHolder>
    private var mData: MutableList<MultipleItem> = ArrayList()
    private var mDeviceUsers: MutableList<DeviceUser.User> = ArrayList()
    private var mNewDeviceUsers: MutableList<DeviceUser.User> = ArrayList()
    private lateinit var mUserDevice: UserDevice
    // false while the switch is being set from code, so the next change is not sent to the server
    private var isUpdateDeviceAcceptUser = false

    override fun initLayout(): Int {
        val userDevice: UserDevice? = intent.getParcelableExtra<UserDevice>("userDevice")
        // With no "userDevice" extra, a default UserDevice is used and its device_id goes into
        // every request.
        mUserDevice = userDevice ?: UserDevice()
        mTitle = mUserDevice.device_name
        hasMenu = true
        return R.layout.activity_device_user
    }

    override fun initData() {
        // Menu item 0 is the refresh action, and its click is set in initListener.
        toolbar.menu.getItem(0).setIcon(R.drawable.ic_refresh_white)
        // deviceFlow is in MB; values of 1000 and above are scaled by 1.024
        val currentDeviceFlow:String = ConvertUtils.byte2FitMemorySize(
            ((if (mUserDevice.deviceFlow >= 1000) {
                // For example, 2000 becomes 2048 MB, or 2147483648 bytes, shown in GB, while 999
                // stays 999 MB, or 1047527424 bytes.
                mUserDevice.deviceFlow * 1.024f
            } else {
                mUserDevice.deviceFlow
            }) * 1024 * 1024).toLong()
        )
        mData.add(
            MultipleItem(
                DeviceManageAdapter.TEXTST_TEXTSB_TEXTET_TEXTEB,
                getString(R.string.data_flow),
                getString(R.string.available, currentDeviceFlow),
                "",
                getString(R.string.top_up)
            )
        )
        rv_detail_device_user.layoutManager = LinearLayoutManager(this)
        rv_detail_device_user.addItemDecoration(
            HorizontalDecoration(
                ContextCompat.getColor(this, R.color.divider)
            )
        )
        mDeviceManageAdapter = DeviceManageAdapter(mData)
        rv_detail_device_user.adapter = mDeviceManageAdapter
        rv_users_device_user.layoutManager = LinearLayoutManager(this)
        rv_users_device_user.addItemDecoration(
            HorizontalDecoration(
                ContextCompat.getColor(this, R.color.divider)
            )
        )
        mDeviceUserAdapter = object : BaseQuickAdapter<DeviceUser.User, BaseViewHolder>(
            R.layout.item_imagesc_textmsc_imagemec_imageec,
            mDeviceUsers
        ) {
            override fun convert(helper: BaseViewHolder, item: DeviceUser.User?) {
                // A null item leaves the row unbound.
                item ?: return
                Glide.with(mContext).load(item.avatar)
                    .placeholder(R.drawable.ic_avatar_black)
                    .error(R.drawable.ic_avatar_black)
                    .circleCrop()
                    .into(helper.getView<ImageView>(R.id.iv_title_item_imagesc_textmsc_imagemec_imageec))
                // The display name is the remark name, then the name, then the account number. The
                // same order is used when editing and deleting.
                var name = if (item.remarkname.isNotEmpty()) {
                    item.remarkname
                } else if (item.name.isNotEmpty())(item.name) else item.account.toString()
                try {
                    // Names may arrive URL-encoded, and decoding also turns '+' into a space. On a
                    // malformed escape the raw name is kept.
                    name = URLDecoder.decode(name, "UTF-8")
                } catch (e: Exception) {
                }
                // The delete icon is visible only for users whose isAdmin is "bounddevice".
                helper
                    .setText(R.id.tv_title_item_imagesc_textmsc_imagemec_imageec, name)
                    .setImageResource(
                        R.id.iv_content_item_imagesc_textmsc_imagemec_imageec,
                        R.drawable.ic_edit_black
                    ).setImageResource(
                        R.id.iv_desc_item_imagesc_textmsc_imagemec_imageec,
                        R.drawable.ic_delete_black
                    )
                    .setVisible(R.id.iv_desc_item_imagesc_textmsc_imagemec_imageec, item.isAdmin == "bounddevice")

                    .addOnClickListener(R.id.iv_content_item_imagesc_textmsc_imagemec_imageec)
                    .addOnClickListener(R.id.iv_desc_item_imagesc_textmsc_imagemec_imageec)
            }
        }
        rv_users_device_user.adapter = mDeviceUserAdapter

        rv_new_users_device_user.layoutManager = LinearLayoutManager(this)
        rv_new_users_device_user.addItemDecoration(
            HorizontalDecoration(
                ContextCompat.getColor(this, R.color.divider)
            )
        )
        mNewDeviceUserAdapter = object : BaseQuickAdapter<DeviceUser.User, BaseViewHolder>(
            R.layout.item_new_user,
            mNewDeviceUsers
        ) {
            override fun convert(helper: BaseViewHolder, item: DeviceUser.User?) {
                item ?: return
                val userLogo = File(Environment.getExternalStorageDirectory(), "CloudAlbum/user/${item.account}")
                // The file under CloudAlbum/user/<account> on external storage is used only when
                // the user has an avatar and that file exists. Otherwise the avatar value is
                // loaded directly, and an empty or failed load shows the placeholder.
                if (item.avatar.isNotEmpty() && userLogo.exists()) {
                    Glide.with(mContext).load(userLogo)
                        .placeholder(R.drawable.ic_avatar_black)
                        .error(R.drawable.ic_avatar_black)
                        .circleCrop()
                        .into(helper.getView<ImageView>(R.id.iv_avatar_item_new_user))
                } else {
                    Glide.with(mContext).load(item.avatar)
                        .placeholder(R.drawable.ic_avatar_black)
                        .error(R.drawable.ic_avatar_black)
                        .circleCrop()
                        .into(helper.getView<ImageView>(R.id.iv_avatar_item_new_user))
                }
                var name = if (item.remarkname.isNotEmpty()) {
                    item.remarkname
                } else if (item.name.isNotEmpty()) (item.name) else item.account.toString()
                try {
                    name = URLDecoder.decode(name, "UTF-8")
                } catch (e: Exception) {
                }
                helper
                    .setText(
                        R.id.tv_name_item_new_user,
                        name
                    )
                    .addOnClickListener(R.id.tv_accept_item_new_user)
                    .addOnClickListener(R.id.tv_refuse_item_new_user)
            }
        }
        rv_new_users_device_user.adapter = mNewDeviceUserAdapter
        // The first load runs after both adapters exist, because onSuccess notifies them.
        deviceUser()
    }

    override fun initListener() {
        // These adapters are lateinit and set in initData, so this must run after it.
        mDeviceManageAdapter.onItemClickListener = this
        mDeviceUserAdapter.onItemChildClickListener = this
        mNewDeviceUserAdapter.onItemChildClickListener = this
        toolbar.menu.getItem(0).setOnMenuItemClickListener {
            deviceUser()
            true
        }
        switch_accept_new_users_device_user.setOnCheckedChangeListener { _, isChecked ->
            if (isUpdateDeviceAcceptUser) {
                // "1" turns accepting new users on and "2" turns it off, the same codes as
                // isAcceptNewUsers.
                updateDeviceAcceptUser((if (isChecked) {
                    "1"
                }else {
                    "2"
                }))
            }else {
                // This change came from code and was skipped, so the flag is set again and the
                // next user toggle is sent. Before the first load the flag is false, so a toggle
                // made then is skipped in the same way.
                isUpdateDeviceAcceptUser = true
            }
        }
    }

    override fun onMessageEvent(event: MessageEvent) {
        // Any other message is ignored.
        when (event.message) {
            "refresh.deviceUser" -> deviceUser()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Only the data-flow row is handled here. Rows of the user lists respond to child clicks
        // instead.
        if (adapter == mDeviceManageAdapter) {
            MaterialDialog(this).show {
                title(text = getString(R.string.top_up_link, "https://topup.example/recharge/index"))
                negativeButton(R.string.cancel)
                positiveButton(R.string.top_up) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://topup.example/recharge/index")))
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_content_item_imagesc_textmsc_imagemec_imageec -> {
                // position indexes mDeviceUsers directly because this adapter has no header rows.
                val oldData = mDeviceUsers[position]
                var oldName = if (oldData.remarkname.isNotEmpty()) {
                    oldData.remarkname
                } else if (oldData.name.isNotEmpty()) (oldData.name) else oldData.account.toString()
                try {
                    oldName = URLDecoder.decode(oldName, "UTF-8")
                } catch (e: Exception) {
                }
                val intent = Intent(this, EditNameActivity::class.java)
                intent.putExtra("type", "user")
                intent.putExtra("name", oldName)
                intent.putExtra("user_id", oldData.id)
                intent.putExtra("device_id", mUserDevice.device_id)
                startActivity(intent)
            }
            R.id.iv_desc_item_imagesc_textmsc_imagemec_imageec -> {
                val oldData = mDeviceUsers[position]
                var oldName = if (oldData.remarkname.isNotEmpty()) {
                    oldData.remarkname
                } else if (oldData.name.isNotEmpty()) (oldData.name) else oldData.account.toString()
                try {
                    oldName = URLDecoder.decode(oldName, "UTF-8")
                } catch (e: Exception) {
                }
                MaterialDialog(this).show {
                    title(text = getString(R.string.delete_title, oldName))
                    negativeButton(R.string.cancel)
                    positiveButton(R.string.confirm) {
                        // The list is reloaded only if the delete succeeds, and a failure leaves
                        // the row in place.
                        status(oldData.id, mUserDevice.device_id, "delete")
                    }
                }
            }
            R.id.tv_accept_item_new_user -> {
                // "yes" accepts and "no" refuses the pending request. The reload on success moves
                // the user out of the pending list.
                acceptBind(mNewDeviceUsers[position].id, "yes")
            }
            R.id.tv_refuse_item_new_user -> {
                acceptBind(mNewDeviceUsers[position].id, "no")
            }
        }
    }

    private fun updateDeviceAcceptUser(ifAccept: String) {
        RetrofitManager.getService(UpdateDeviceAcceptUserService::class.java)
            .updateDeviceAcceptUser(mUserDevice.device_id, ifAccept, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    ToastUtils.showLong(R.string.success)
                }

                // on any failure, put the switch back without sending another update
                override fun onFail(status: Int) {
                    super.onFail(status)
                    isUpdateDeviceAcceptUser = false
                    // The flag is false here, so putting the switch back is not sent. "2" was a
                    // request to turn it off, so it goes back to checked, and "1" goes back to
                    // unchecked.
                    switch_accept_new_users_device_user.isChecked = ifAccept == "2"
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    isUpdateDeviceAcceptUser = false
                    switch_accept_new_users_device_user.isChecked = ifAccept == "2"
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    isUpdateDeviceAcceptUser = false
                    switch_accept_new_users_device_user.isChecked = ifAccept == "2"
                }
            })
    }

    private fun deviceUser() {
        RetrofitManager.getService(DeviceUserService::class.java)
            .deviceUser(mUserDevice.device_id, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    // Users whose isAccepted is neither "1" nor "2" end up in neither list.
                    mDeviceUsers.clear()
                    mNewDeviceUsers.clear()
                    val deviceUser: DeviceUser = Gson().fromJson(data, DeviceUser::class.java)
                    // "1" = accepted user, "2" = pending request
                    deviceUser.users.forEach {
                        if (it.isAccepted == "1") {
                            mDeviceUsers.add(it)
                        } else if (it.isAccepted == "2") {
                            mNewDeviceUsers.add(it)
                        }
                    }
                    // The adapters hold these same list objects, so the lists are cleared and
                    // refilled rather than replaced, and both adapters must be told.
                    mDeviceUserAdapter.notifyDataSetChanged()
                    mNewDeviceUserAdapter.notifyDataSetChanged()
                    val acceptNewUsers = deviceUser.isAcceptNewUsers == "1"
                    // the listener only fires when the checked state actually changes
                    isUpdateDeviceAcceptUser = switch_accept_new_users_device_user.isChecked == acceptNewUsers
                    switch_accept_new_users_device_user.isChecked = acceptNewUsers
                }
            })
    }

    private fun acceptBind(user_id: Int, acceptBind: String) {
        RetrofitManager.getService(AcceptBindService::class.java)
            .acceptBind(user_id, mUserDevice.device_id, acceptBind, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    deviceUser()
                }
            })
    }

    private fun status(user_id: Int, device_id: Int, status: String) {
        RetrofitManager.getService(DeviceStatusService::class.java)
            .status(user_id, device_id, status, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    deviceUser()
                }
            })
    }

    /**
     * This reloads for mUserDevice. The extras of the new intent are not read.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        deviceUser()
    }

}
