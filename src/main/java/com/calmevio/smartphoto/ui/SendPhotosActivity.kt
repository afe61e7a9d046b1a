/*
 * Runs the send-photos screen: it holds the picked photos, lets the user attach a short caption to
 * each and choose target devices, then starts the send. Photos arrive from the launching intent or
 * from a camera EventBus event and live in mPhotos, where a trailing empty Photo serves as the
 * "add" tile while fewer than MAX are held. Device rows mirror two Room LiveData queries, and
 * checked-state changes go back to the database on background coroutines. The toolbar send action
 * ends up in one of two paths: a single checked device goes through checkNetEnvironment, while
 * several go straight to compressPhotos, whose compress subscriber/observer pair leads on to
 * cloudSend, getUptoken and uploadFile, which PUTs a zip to a pre-signed URL.
 */
package com.calmevio.smartphoto.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.google.gson.Gson
import com.hjq.http.EasyHttp
import com.hjq.http.api.UpdateFileApi
import com.hjq.http.listener.OnUpdateListener
import com.smart.video.util.MyUtils
import com.calmevio.cloudframe.common.HorizontalDecoration
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.GridItemDecoration
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.entity.Photo
import com.calmevio.smartphoto.entity.PushMessageEntity
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.S3Signature
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.http.service.PreSignService
import com.calmevio.smartphoto.http.service.UserDeviceApi
import com.calmevio.smartphoto.util.DeviceUUIDUtil
import com.calmevio.smartphoto.util.PermissionHelper
import com.zhihu.matisse.internal.utils.EasyLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

import kotlinx.android.synthetic.main.activity_send_photos.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.MediaType
import okhttp3.RequestBody

import org.cybergarage.upnp.DeviceList
import org.cybergarage.upnp.std.av.controller.MediaController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the click listener for the full-image toggle and as the item and child-click listener
 * for both adapters, so each callback tells its sources apart by comparing the view or adapter it
 * receives.
 */
class SendPhotosActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Stopped in onDestroy before the base class is torn down; it is null unless something assigns
     * it.
     */
    var controller: MediaController? = null
    var mDevicelist: DeviceList? = null
    lateinit var mPushMessageEntity: PushMessageEntity
    /**
     * Backing list of the photo grid adapter, changed in place so the adapter sees every edit.
     * Real photos come first, and an empty Photo at the end is the add tile.
     */
    var mPhotos = mutableListOf<Photo>()
    /**
     * Index in mPhotos of the photo whose caption the text field edits. It is set to -1 when only
     * the add tile remains.
     */
    var mPosition = 0
    lateinit var mPhotoAdapter: BaseQuickAdapter<Photo, BaseViewHolder>
    /**
     * Both lists are refilled from Room LiveData in initData; mAcceptedDevices also backs the
     * device list adapter and the device dialog.
     */
    val mAcceptedDevices = mutableListOf<UserDevice>()
    val mCheckedDevices = mutableListOf<UserDevice>()
    lateinit var mAcceptedDeviceAdapter: BaseQuickAdapter<UserDevice, BaseViewHolder>
    /**
     * Reset at the start of each upload and set when the progress dialog is cancelled.
     */
    private var isCancelled = false
    var isSearch = false
    /**
     * Emptied at the start of every checkNetEnvironment call.
     */
    val p2pDeviceMap = mutableMapOf<String, String>()
    /**
     * Upper bound on real photos; the add tile only exists while the list holds fewer than this
     * many entries.
     */
    val MAX = 50
    /**
     * Loading dialog built once in initData; it cannot be dismissed by touching outside it.
     */
    var mDialog: Dialog? = null

    val mTag: String = SendPhotosActivity::class.java.simpleName
    /**
     * Sets the title and menu flag before returning the layout id, so the base class can read them
     * when it builds the toolbar.
     */
    override fun initLayout(): Int {
        mTitle = getString(R.string.send_photos)
        hasMenu = true
        return R.layout.activity_send_photos
    }

    /**
     * Fills the photo list from the "photos" string-array extra, wires both adapters and
     * subscribes to the device tables. A missing extra yields an empty list, which still gets the
     * add tile.
     */
    override fun initData() {
        toolbar.menu.getItem(0).setIcon(R.drawable.ic_send_white)
        iv_full_image_send_photos.setImageResource(if (User.isFullImage) R.drawable.ic_radio_button_checked_blue else R.drawable.ic_radio_button_unchecked_black)
        // add photo
        for (photo in intent.getStringArrayListExtra("photos") ?: emptyList()) {
            // Each path string becomes a Photo, starting with no caption.
            mPhotos.add(Photo(photo))
        }
        // The counter counts only real photos because it is set before the add tile is appended;
        // for example, 3 photos show 3 while the list holds 4 entries.
        tv_counter_photos_send_photos.text = getString(R.string.photo_position, mPhotos.size)
        // With exactly MAX photos the list gets no add tile, so the last entry is a real photo.
        if (mPhotos.size < MAX) {
            mPhotos.add(Photo())
        }
        rv_photos_send_photos.layoutManager = GridLayoutManager(this, 3)
        rv_photos_send_photos.addItemDecoration(GridItemDecoration(ContextCompat.getColor(this, R.color.transparent), ConvertUtils.dp2px(10f)))
        // Row binding for the photo grid: the cancel icon and image source depend on whether the
        // row has a path, and the caption and overlay depend on the selection.
        mPhotoAdapter = object : BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.item_send_photos, mPhotos) {
            override fun convert(helper: BaseViewHolder, item: Photo?) {
                if (item != null) {
                    // The caption shows when it has text, or on the selected row once at least one
                    // real photo exists. The overlay marks only the selected row, and the cancel
                    // icon appears only on real photos, so the add tile cannot be removed.
                    helper.setText(R.id.tv_desc_item_send_photos, item.description)
                            .setVisible(R.id.tv_desc_item_send_photos, item.description.isNotEmpty() || mPhotos.size > 1 && helper.adapterPosition == mPosition)
                            .setVisible(R.id.iv_cancel_item_send_photos, item.data.isNotEmpty())
                            .setVisible(R.id.tv_foreground_item_send_photos, mPhotos.size > 1 && helper.adapterPosition == mPosition)
                            .addOnClickListener(R.id.iv_cancel_item_send_photos)
                    // Rows with no path load the add-box drawable instead of a file.
                    Glide.with(mContext).load(if (item.data.isNotEmpty()) item.data else R.drawable.ic_add_box_gray).into(helper.getView<ImageView>(R.id.iv_src_item_send_photos))
                }
            }
        }
        rv_photos_send_photos.adapter = mPhotoAdapter
        rv_devices_send_photos.layoutManager = LinearLayoutManager(this)
        rv_devices_send_photos.addItemDecoration(HorizontalDecoration(ContextCompat.getColor(this, R.color.divider)))
        // Binds each accepted device as "name(token)" with a check mark that follows isChecked.
        mAcceptedDeviceAdapter = object : BaseQuickAdapter<UserDevice, BaseViewHolder>(R.layout.item_check_device, mAcceptedDevices) {
            override fun convert(helper: BaseViewHolder, item: UserDevice?) {
                if (item != null) {
                    // Writes the fallback name into the item itself, so the shared list keeps it
                    // afterwards.
                    if (item.device_name.isEmpty()) item.device_name = "VPhoto"
                    helper.setText(R.id.tv_title_item_check_device, item.device_name + "(" + item.device_token + ")")
                            .setImageResource(R.id.iv_check_item_check_device, if (item.isChecked) R.drawable.ic_check_blue else R.drawable.transparent)
                }
            }
        }
        rv_devices_send_photos.adapter = mAcceptedDeviceAdapter
        // 绑定本地数据库
        MyDatabase.getDataBase().userDeviceDao.queryAllDevice().observe(this, Observer {
            // Replaces the whole list on every emission, so rows reflect the table as of the last
            // change.
            mAcceptedDevices.clear()
            mAcceptedDevices.addAll(it)
            mAcceptedDeviceAdapter.notifyDataSetChanged()
        })
        // Only the list is refreshed here and no adapter is notified; the send action reads this
        // list to decide whether to ask for devices.
        MyDatabase.getDataBase().userDeviceDao.queryCheckedDevices().observe(this, Observer {
            mCheckedDevices.clear()
            mCheckedDevices.addAll(it)
        })
        // The view is inflated with a null parent, so the dialog supplies the layout parameters.
        val dialogView = View.inflate(this, R.layout.view_loading, null)
        mDialog = Dialog(this, R.style.DialogTheme)
        mDialog?.setContentView(dialogView)
        mDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Must run after initData, because it registers listeners on the adapters that initData
     * creates.
     */
    override fun initListener() {
        tv_full_image_send_photos.setOnClickListener(this)
        iv_full_image_send_photos.setOnClickListener(this)
        mPhotoAdapter.setOnItemClickListener(this)
        mPhotoAdapter.setOnItemChildClickListener(this)
        mAcceptedDeviceAdapter.setOnItemClickListener(this)
        et_desc_send_photos.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            // The counter shows the remaining room out of 30 characters of trimmed text; typing
            // "hello" shows 25.
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    val s = editable.toString().trim()
                    // Text is stored only when real photos exist and the trimmed text is
                    // non-empty, so clearing the field leaves the stored caption as it was.
                    if (mPhotos.size > 1 && s.isNotEmpty()) {
                        tv_counter_desc_send_photos.text = (30 - s.length).toString()
                        mPhotos[mPosition].description = s
                        mPhotoAdapter.notifyItemChanged(mPosition)
                    }
                }
            }
        })
        // The send action is the first toolbar menu item; its listener always returns true to
        // consume the click.
        val item = toolbar.menu.getItem(0)
        item.setOnMenuItemClickListener { menuItem ->
            if (menuItem == item) {
                // Rapid repeat taps are swallowed so a second send does not start.
                if (EasyUtils.isFastClick()) return@setOnMenuItemClickListener true
                // 检测网络
                if (!NetworkUtils.isConnected()) ToastUtils.showShort(R.string.network_is_not_available) else if (mAcceptedDevices.size == 0) ToastUtils.showShort(R.string.no_devices) else if (mCheckedDevices.size == 0) {
                    // 选择设备
                    val dlSelectedDevices = MaterialDialog(this)
                    // Dialog shown when no device is checked yet; it lets the user pick devices,
                    // saves them, and does not send anything itself.
                    dlSelectedDevices
                            .customView(R.layout.dl_selected_devices, null, scrollable = true, noVerticalPadding = true)
                            .apply {
                                val rvSelectedDevice: RecyclerView = getCustomView().findViewById(R.id.rv_dl_selected_devices)
                                val btnSelectedAll: TextView = getCustomView().findViewById(R.id.btn_select_all_dl_selected_devices)
                                rvSelectedDevice.layoutManager = LinearLayoutManager(this@SendPhotosActivity)
                                rvSelectedDevice.addItemDecoration(HorizontalDecoration(getColor(R.color.light_gray_2)))
                                // This adapter shares mAcceptedDevices with the screen's device
                                // list, so toggling rows here changes the same objects.
                                val dlSelectedDevicesAdapter = object : BaseQuickAdapter<UserDevice, BaseViewHolder>(R.layout.item_check_device, mAcceptedDevices) {
                                    override fun convert(helper: BaseViewHolder, item: UserDevice?) {
                                        if (item != null) {
                                            helper.setText(R.id.tv_title_item_check_device, item.device_name + "(" + item.device_token + ")")
                                                    .setImageResource(R.id.iv_check_item_check_device, if (item.isChecked) R.drawable.ic_check_blue else R.drawable.transparent)
                                        }
                                    }
                                }
                                rvSelectedDevice.adapter = dlSelectedDevicesAdapter
                                // The button reads "unselect all" only when every device is
                                // already checked; an empty device list also counts as all
                                // selected.
                                var isSelectedAll = true
                                for (mAcceptedDevice in mAcceptedDevices) {
                                    if (!mAcceptedDevice.isChecked) {
                                        isSelectedAll = false
                                        btnSelectedAll.text = getString(R.string.select_all)
                                        break
                                    }
                                }
                                if (isSelectedAll) {
                                    btnSelectedAll.text = getString(R.string.unselect_all)
                                }
                                // The label acts as the toggle state: pressing it sets every flag
                                // to match the new label and redraws the dialog list.
                                btnSelectedAll.setOnClickListener {
                                    if (btnSelectedAll.text == getString(R.string.select_all)) {
                                        btnSelectedAll.text = getString(R.string.unselect_all)
                                        for (mAcceptedDevice in mAcceptedDevices) {
                                            mAcceptedDevice.isChecked = true
                                        }
                                    } else {
                                        btnSelectedAll.text = getString(R.string.select_all)
                                        for (mAcceptedDevice in mAcceptedDevices) {
                                            mAcceptedDevice.isChecked = false
                                        }
                                    }
                                    dlSelectedDevicesAdapter.notifyDataSetChanged()
                                }
                                // All flags are cleared before the dialog opens, so only the
                                // choices made in it reach the positive button.
                                for (mAcceptedDevice in mAcceptedDevices) {
                                    mAcceptedDevice.isChecked = false
                                }
                                // A row tap flips that device's flag and redraws only that row.
                                dlSelectedDevicesAdapter.setOnItemClickListener { _, _, position ->
                                    mAcceptedDevices[position].isChecked = !mAcceptedDevices[position].isChecked
                                    dlSelectedDevicesAdapter.notifyItemChanged(position)
                                }
                                // Stores each checked device with a fresh code taken from a random
                                // UUID's hash, then summarizes the choice in the checked-count
                                // text.
                                positiveButton {
                                    val mCheckedDeviceNames = mutableListOf<String>()
                                    for (mAcceptedDevice in mAcceptedDevices) {
                                        if (mAcceptedDevice.isChecked) {
                                            mAcceptedDevice.color_code = UUID.randomUUID().hashCode()
                                            MyDatabase.getDataBase().userDeviceDao.setChecked(mAcceptedDevice.color_code, User.id, mAcceptedDevice.device_id)
                                            mCheckedDeviceNames.add(mAcceptedDevice.device_name)
                                        }
                                    }
                                    mAcceptedDeviceAdapter.notifyDataSetChanged()
                                    dlSelectedDevicesAdapter.notifyDataSetChanged()
                                    val checkedCount = mCheckedDeviceNames.size
                                    // The all-devices case is tested before the three-or-fewer
                                    // case, so 2 of 2 checked reads as "all" rather than as two
                                    // names. With none checked, only the toast appears.
                                    if (checkedCount == 0) {
                                        ToastUtils.showShort(getString(R.string.checked_count_is_ipsum, checkedCount))
                                    } else if (checkedCount == mAcceptedDevices.size) {
                                        tv_checked_count_send_photos.text = getString(R.string.checked_all_devices)
                                        ToastUtils.showShort(getString(R.string.checked_count_is_ipsum, checkedCount))
                                    } else if (checkedCount <= 3) {
                                        tv_checked_count_send_photos.text = mCheckedDeviceNames.joinToString(",")
                                        ToastUtils.showShort(getString(R.string.checked_count_is_ipsum, checkedCount))
                                    } else {
                                        // With more than three checked, only three names are shown
                                        // plus the remaining count; for example, 5 checked out of
                                        // 7 gives "A,B,C,2" followed by the more-options text.
                                        tv_checked_count_send_photos.text = mCheckedDeviceNames.subList(0, 3).joinToString(",") + "," + (checkedCount - 3) + " " + getString(R.string.more_options)
                                        ToastUtils.showShort(getString(R.string.checked_count_is_ipsum, checkedCount))
                                    }
                                }
                            }.show()
                } else {
                    // 直接发送
                    val deviceIds = ArrayList<Int>()
                    // Direct send: this branch runs only when mCheckedDevices is non-empty, so at
                    // least one id and name get collected.
                    val deviceNames = StringBuilder()
                    for (checkedDevice in mCheckedDevices) {
                        deviceIds.add(checkedDevice.device_id)
                        deviceNames.append(checkedDevice.device_name).append(",")
                    }
                    // Removes the trailing comma, for example "TV,Frame," becomes "TV,Frame". This
                    // is safe only because the list is non-empty in this branch.
                    deviceNames.deleteCharAt(deviceNames.length - 1) // 删除最后一个，
                    // A single device is first checked on the local network; several devices go
                    // straight to compression with an empty address.
                    if (deviceIds.size == 1) {
                        checkNetEnvironment(deviceIds, deviceNames.toString())
                    } else {
                        compressPhotos(deviceIds, deviceNames.toString(), "")
                    }
                }
            }
            true
        }
    }

    /**
     * Flips the shared User.isFullImage flag, which initData also reads to draw the radio icon.
     */
    override fun onClick(v: View?) {
        if (v == iv_full_image_send_photos || v == tv_full_image_send_photos) {
            if (User.isFullImage) {
                User.isFullImage = false
                iv_full_image_send_photos.setImageResource(R.drawable.ic_radio_button_unchecked_black)
            } else {
                User.isFullImage = true
                iv_full_image_send_photos.setImageResource(R.drawable.ic_radio_button_checked_blue)
            }
        }
    }

    /**
     * Photo taps either open the picker from the add tile or select a photo for captioning. Device
     * taps flip that device's flag and persist the new state.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter == mPhotoAdapter) {
            // Only the empty last entry counts as the add tile; a real photo in the last slot is
            // selected like any other.
            if (position == mPhotos.size - 1 && TextUtils.isEmpty(mPhotos[mPhotos.size - 1].data)) {
                // The add tile is one of the entries, so this blocks once the list holds MAX + 1
                // or more entries.
                if (MAX - mPhotos.size + 1 <= 0) {
                    ToastUtils.showLong(R.string.error_over_count_default)
                    return
                }
                // Camera and storage permissions are requested with REQUEST_CAMERA_STORAGE, and the
                // callback opens the picker.
                PermissionHelper.request(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionHelper.REQUEST_CAMERA_STORAGE, ItemClickPermissionCallback(this))
                return
            } else {
                // mPosition must change before setText, because setText fires the TextWatcher,
                // which writes into mPhotos[mPosition]; in the other order the new caption would
                // land on the previous photo.
                mPosition = position
                et_desc_send_photos.setText(mPhotos[position].description)
                et_desc_send_photos.setSelection(mPhotos[position].description.length)
                et_desc_send_photos.isEnabled = true
                // The whole grid is redrawn because both the old and the new selected rows change
                // their overlay and caption visibility.
                adapter.notifyDataSetChanged()
            }
        } else if (adapter == mAcceptedDeviceAdapter) {
            // The flag is flipped in memory first, so the row's check mark can change before the
            // database write finishes.
            mAcceptedDevices[position].isChecked = !mAcceptedDevices[position].isChecked
            // The database writes run on a background coroutine, for the device read here on the
            // main thread. The results go out through postValue, which LiveData accepts from any
            // thread. The isChecked toggle above happens on the main thread first.
            val deviceId = mAcceptedDevices[position].device_id
            GlobalScope.launch {
                // Each branch writes this device's row, some also write the other devices' rows,
                // and then posts a code with the tapped position plus an empty event. A state
                // outside 0 to 3 writes and posts nothing.
                when (User.getCheckedCodeState().first) {
                    0 -> {
                        MyDatabase.getDataBase().userDeviceDao.updateChecked(1, User.id, deviceId)
                        EasyUtils.checkedState.postValue(Pair(1, position))
                        SingleLiveEvent.with(EasyUtils.checkedStateEvent).postValue(null);
                    }
                    1 -> {
                        // The state is read again here for its second value; -1 selects the branch
                        // that only clears this device.
                        if (User.getCheckedCodeState().second == -1) {
                            MyDatabase.getDataBase().userDeviceDao.updateChecked(0, User.id, deviceId)
                            EasyUtils.checkedState.postValue(Pair(1, position))
                            SingleLiveEvent.with(EasyUtils.checkedStateEvent).postValue(null);
                        } else {
                            MyDatabase.getDataBase().userDeviceDao.updateOthersChecked(0, User.id, deviceId)
                            MyDatabase.getDataBase().userDeviceDao.updateChecked(1, User.id, deviceId)
                            EasyUtils.checkedState.postValue(Pair(3, position))
                            SingleLiveEvent.with(EasyUtils.checkedStateEvent).postValue(null);
                        }
                    }
                    2 -> {
                        // Other devices are set before this device is cleared, in that order, and
                        // the code 4 is posted.
                        MyDatabase.getDataBase().userDeviceDao.updateOthersChecked(1, User.id, deviceId)
                        MyDatabase.getDataBase().userDeviceDao.updateChecked(0, User.id, deviceId)
                        EasyUtils.checkedState.postValue(Pair(4, position))
                        SingleLiveEvent.with(EasyUtils.checkedStateEvent).postValue(null);
                    }
                    3 -> {
                        MyDatabase.getDataBase().userDeviceDao.updateOthersChecked(0, User.id, deviceId)
                        MyDatabase.getDataBase().userDeviceDao.updateChecked(1, User.id, deviceId)
                        EasyUtils.checkedState.postValue(Pair(3, position))
                        SingleLiveEvent.with(EasyUtils.checkedStateEvent).postValue(null);
                    }
                }
            }
        }
    }

    /**
     * Fires only from the cancel icon, which exists only on real photos, so the removed entry is
     * never the add tile.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Removing first shifts every later index down by one, which the mPosition updates below
        // depend on.
        mPhotos.removeAt(position)
        // Removing the selected photo moves the selection to the first entry and loads its
        // caption. After the removal at least one entry, the add tile or a photo, is always there
        // to read.
        if (position == mPosition) {
            mPosition = 0
            et_desc_send_photos.setText(mPhotos[0].description)
            et_desc_send_photos.setSelection(et_desc_send_photos.text.length)
        } else if (position < mPosition) {
            // keep the selection on the same photo after the list shifted
            mPosition--
        }
        // If the list was full at MAX with no add tile, the last entry is now a real photo, so the
        // tile comes back; for example, 50 photos become 49 plus the tile.
        if (!TextUtils.isEmpty(mPhotos[mPhotos.size - 1].data)) {
            mPhotos.add(Photo())
        }
        // The add tile is always last at this point, so size minus one is the real photo count.
        tv_counter_photos_send_photos.text = getString(R.string.photo_position, mPhotos.size - 1)
        // Only the add tile is left, so nothing is selected.
        if (mPhotos.size <= 1) {
            mPosition = -1
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Delivered on the main thread, so the list and views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageCameraEvent) {
        if (event.type == MessageCameraEvent.CaptureType.CAPTURE_PICTURE_SEND_PICTURE) {
            val photos: MutableList<Photo> = ArrayList()
            val pictureList = event.pictureList
            for (s in pictureList) {
                // A null path in the event throws here.
                photos.add(Photo(s!!, ""))
            }
            // New photos go in just before the last entry, so the add tile stays at the end.
            mPhotos.addAll(mPhotos.size - 1, photos)
            // When the insert goes one past MAX, the entry at index MAX, the add tile, is dropped;
            // for example, 49 photos plus the tile, with 1 new photo, gives 51 entries, which
            // trims to 50 real photos and a counter of 50.
            if (mPhotos.size == MAX + 1) {
                mPhotos.removeAt(MAX)
                tv_counter_photos_send_photos.text = getString(R.string.photo_position, mPhotos.size)
            } else {
                tv_counter_photos_send_photos.text = getString(R.string.photo_position, mPhotos.size - 1)
            }
            // The first arrivals after an empty list select the first photo.
            if (mPosition == -1) {
                mPosition = 0
            }
            mPhotoAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Builds a state record for a send, with the photo list string Base64-encoded, and inserts it
     * on a background coroutine; an insert failure is only logged.
     */
    fun insertData(photoStr: String, addressIp: String, device_name: String, device_id: Int) {
        // Base64 output is ASCII, so decoding its bytes as text gives the encoded string
        // unchanged.
        val encodedPhotoStr = EncodeUtils.base64Encode(photoStr).decodeToString()
        val stateMessageEntity = StateMessageEntity(
                0,
                1,
                System.currentTimeMillis(),
                addressIp,
                "",
                100,
                device_name,
                "",
                device_id,
                "",
                encodedPhotoStr
        )
        LogUtils.dTag("lcs", stateMessageEntity.toString())
        LogUtils.iTag(mTag, "向数据库插入数据$stateMessageEntity")
        // 开启线程向数据库插入数据
        GlobalScope.launch {
            // The catch keeps a database error from reaching the coroutine's handler; the record
            // is simply not stored.
            try {
                insertStateMessage(stateMessageEntity)
            } catch (e: Exception) {
                LogUtils.e("插入失败", e)
            }
        }
    }


    /**
     * AWS 获取上传凭证token
     */
    private fun getUptoken(device_id: ArrayList<Int>, device_name: String, desc: String, photoStr: String, zipFile: File, addressIp: String) {
        // 上传图片到s3
        val mDeviceIds = hashMapOf("device_id" to device_id)
        // Device ids are sent as a JSON object, for example {"device_id":[12,15]}, along with the
        // user id, this device's UUID, the caption JSON and the photo list JSON.
        val s3Observable = RetrofitManager.getService(PreSignService::class.java).tokenImage(
                User.id,
                DeviceUUIDUtil.getInstance().uuid,
                Gson().toJson(mDeviceIds),
                desc,
                photoStr
        )
        // 发送请求
        s3Observable
                .subscribeOn(Schedulers.io()) // 请求数据在io线程
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程处理数据
                .subscribe(GetUptokenObserver(this, device_id, device_name, zipFile, this))
    }

    /**
     * 获取当前用户设备
     */
    fun userDevice() {
        // Requests the user's devices with the user id and system token on an IO thread and hands
        // the result to UserDeviceObserver on the main thread.
        val webServiceCallDb = RetrofitManager.getService(UserDeviceApi::class.java).userDevice(User.id, User.systemToken)
        webServiceCallDb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserDeviceObserver())
    }

    /**
     * Clears the picture cache directory before compressing, then passes on only real photos: the
     * trailing add tile is left out, while a full list of MAX photos is passed whole.
     */
    fun compressPhotos(device_id: ArrayList<Int>, device_name: String, addressIp: String) {
        // 删除原有的缓存图片
        FileUtils.deleteAllInDir(MyUtils.getPicturesCacheDir())
        // 压缩图片
        EasyLog.d("S3UploadManager", "mPhotos.size:::::${mPhotos.size}")
        val tempList = mutableListOf<Photo>()
        // An empty last entry is the add tile and is dropped from the copy.
        if (mPhotos.last().data.isNullOrEmpty()) {
            // 如果没有图片
            tempList.addAll(mPhotos.subList(0, mPhotos.size - 1))
        } else {
            tempList.addAll(mPhotos.subList(0, mPhotos.size))
        }
        compressPhoto(tempList, device_id, device_name, addressIp)
    }


    /**
     * 原图压缩处理
     */
    private fun compressPhoto(photos: MutableList<Photo>, device_id: ArrayList<Int>, device_name: String, addressIp: String) {
        // Compression runs on an IO thread and its result is observed on the main thread.
        LogUtils.dTag("SendPhotosActivity", "photos size=${photos.size}")
        // With no real photos it returns without any message or request.
        if (photos.isEmpty()) {
            return
        }
        // The subscriber receives the activity and the photo list, and the observer receives the
        // address, names, ids and the activity; what each does happens inside those classes.
        Observable.create(CompressPhotoSubscriber<File>(this, photos))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CompressPhotoObserver(this, addressIp, photos, device_name, device_id, this))
    }

    /**
     * 压缩文件夹后开始上传图片或者文件夹
     */
    fun cloudSend(photos: List<Photo>, device_id: ArrayList<Int>, device_name: String, zipFile: File, addressIp: String) {
        // Builds two JSON strings by hand: a path array and a caption map keyed by photo name. For
        // example, photos "/a.jpg" with caption "hi" and "/b.jpg" without one give
        // ["/a.jpg","/b.jpg"] and {"<name of a>":{"desc":"hi"}}.
        val desc = StringBuilder()
        val photoStr = StringBuilder()
        // Either string stays empty when no photo adds to it, and in that case it also gets no
        // closing bracket.
        for (photo in photos) {
            // 图片
            if (photo.data.isNotEmpty()) {
                if (photoStr.isEmpty()) {
                    photoStr.append("[")
                } else {
                    photoStr.append(",")
                }
                // Paths are quoted as they are, with no escaping.
                photoStr.append("\"").append(photo.data).append("\"")
            }
            if (photo.description.isNotEmpty()) {
                // 文字描述
                if (desc.isEmpty()) {
                    desc.append("{")
                } else {
                    desc.append(",")
                }
                // Gson serializes the caption, so quotes and backslashes in it are escaped and the
                // value arrives already quoted.
                desc.append("\"").append(photo.name).append("\":{\"desc\":").append(Gson().toJson(photo.description)).append("}")
            }
        }
        // The brackets are closed only when something was opened, so an empty input yields ""
        // rather than "[]".
        if (photoStr.isNotEmpty()) {
            photoStr.append("]")
        }
        if (desc.isNotEmpty()) {
            desc.append("}")
        }
        // 获取UpToken
        getUptoken(device_id, device_name, desc.toString(), photoStr.toString(), zipFile, addressIp)
    }

    /**
     * 判断是局域网还是走云端
     * @param deviceIds 远程设备ID
     */
    fun checkNetEnvironment(deviceIds: ArrayList<Int>, deviceNames: String) {
        // The device map is cleared at the start of every call, before the device count is
        // checked.
        p2pDeviceMap.clear()
        // Reading the first id throws on an empty list; the send action calls this only with
        // exactly one id.
        LogUtils.dTag("SendPhotosActivity", "选择的设备数 ${deviceIds.size}  id = ${deviceIds[0]}")
        // More than one device skips the local search and compresses for a cloud send with an
        // empty address.
        if (deviceIds.size > 1) {
            compressPhotos(deviceIds, deviceNames, "")
            return
        }
        // The LAN search runs on the IO dispatcher.
        GlobalScope.launch(Dispatchers.IO) {
            // 远程文件发送
            searchDevices(this@SendPhotosActivity, deviceIds, deviceNames)
        }
    }

    /**
     * Shows a progress dialog that cannot be closed by touching outside it, then PUTs the zip as
     * application/zip to the pre-signed URL from the signature.
     */
    fun uploadFile(device_id: ArrayList<Int>, device_name: String, s3Signature: S3Signature, zipFile: File) {
        /* 第一步上传凭证成功，进入第二步上传原文件 */
        isCancelled = false
        // Cancelling the dialog only sets isCancelled; the upload request itself keeps running.
        val dialog = MaterialDialog(this).apply {
            title(R.string.sending)
            customView(R.layout.item_progress_dialog)
            cancelOnTouchOutside(false)
            setOnCancelListener { isCancelled = true }
            show()
        }
        val dialogCustomView = dialog.getCustomView()
        val progressBar = dialogCustomView.findViewById<ProgressBar>(R.id.pb_item_progress_dialog)
        val progessTv = dialogCustomView.findViewById<TextView>(R.id.tv_progress_item_progress_dialog)
        val progessSize = dialogCustomView.findViewById<TextView>(R.id.tv_size_item_progress_dialog)
        // The zip file is the entire request body.
        val fileRequestBody = RequestBody.create(MediaType.parse("application/zip"), zipFile)
        // The API object carries the pre-signed URL as its target.
        val updateFileApi = UpdateFileApi(s3Signature.preSignedUrl)
        EasyHttp.put(this)
                .api(updateFileApi)
                .body(fileRequestBody)
                .request(object : OnUpdateListener<Void?> {
                    // On success, posts an UPLOAD_HISTORY event, opens the success screen with
                    // type "photo" and closes this screen.
                    override fun onSucceed(result: Void?) {
                        ToastUtils.showShort(R.string.sent_successfully)
                        EventBus.getDefault().post(MessageCameraEvent(MessageCameraEvent.CaptureType.UPLOAD_HISTORY, null))
                        val intent = Intent(this@SendPhotosActivity, SuccessActivity::class.java)
                        intent.putExtra("type", "photo")
                        startActivity(intent)
                        finish()
                    }

                    // A failure only shows a toast; the picked photos and checked devices stay as
                    // they are.
                    override fun onFail(e: Exception?) {
                        ToastUtils.showShort(R.string.failed_to_send)
                    }

                    // The bar stores raw bytes as progress with the total as max, and it is
                    // updated only when more bytes have been sent than it shows.
                    override fun onProgress(progress: Int, updateByte: Long, totalByte: Long) {
                        if (progressBar != null && updateByte > progressBar.progress) {
                            // The integer division of progress by max is 0 until the bar is full,
                            // so in practice any step at 1% or more passes. For example, 500,000
                            // of 2,000,000 bytes at 25% gives 25 - 0 = 25, which redraws, and the
                            // last chunk always redraws.
                            if (((updateByte != totalByte && progress - (progressBar.progress / progressBar.max) * 100 >= 1)
                                            || updateByte == totalByte)) {
                                progressBar.max = totalByte.toInt()
                                progressBar.progress = updateByte.toInt()
                                progessTv?.text = "${progress}%"
                                //                    当前流量 并且总大小
                                progessSize?.text = "${ConvertUtils.byte2FitMemorySize(updateByte)}/${ConvertUtils.byte2FitMemorySize(totalByte)}"
                            }
                        }
                    }

                    // Runs after either success or failure, so the dialog closes in both cases
                    // when it is still showing.
                    override fun onEnd(call: Call?) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }
                })
    }

    /**
     * The controller is stopped before the base class runs its own teardown.
     */
    override fun onDestroy() {
        controller?.stop()
        super.onDestroy()
    }
}
