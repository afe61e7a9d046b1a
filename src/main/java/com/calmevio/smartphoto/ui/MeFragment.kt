/*
 * Shows the signed-in user's avatar and name above a settings list, and sends taps on these to
 * other screens, dialogs or server calls. Changing the avatar is a chain: permission request,
 * single-image picker (or the custom camera, which answers through a MODIFY_AVA event),
 * tokenUserImage for an upload signature, Luban compression, profilePhoto's PUT to the presigned
 * URL, then userModUserImage to record the new image and reload it. Renaming goes through
 * showEditNameDialog, a regex check and userModUserName. All of this reads and writes the shared
 * User fields (id, name, avatar). EventBus registration follows the view's lifetime, so
 * event-driven updates only touch a live view.
 */
package com.calmevio.smartphoto.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.cjt2325.cameralibrary.example.CameraActivity
import com.google.gson.Gson
import com.hjq.http.EasyHttp
import com.hjq.http.api.UpdateFileApi
import com.hjq.http.listener.OnUpdateListener
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.smart.video.util.MyUtils
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.engine.GlideEngine
import com.calmevio.smartphoto.engine.MeSandboxFileEngine
import com.calmevio.smartphoto.entity.BaseItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.S3Signature
import com.calmevio.smartphoto.http.entity.UserModUserImage
import com.calmevio.smartphoto.http.service.PreSignService
import com.calmevio.smartphoto.http.service.UpdateProfileApi
import com.calmevio.smartphoto.http.service.UserModUserImageService
import com.calmevio.smartphoto.util.PermissionHelper
import com.calmevio.smartphoto.widget.EditNameDialog
import com.calmevio.cloudframe.common.HorizontalDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.regex.Pattern

import okhttp3.Call
import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * One instance serves both listener roles: list rows are told apart by adapter position, and
 * header views by comparing the clicked view with views looked up again from the layout.
 */
class MeFragmentKt: Fragment(), BaseQuickAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Set only by showEditNameDialog; userModUserName reads it on success, which relies on the
     * rename request having been started from that dialog.
     */
    lateinit var editNameDialog: EditNameDialog

    companion object {
        /**
         * The argument Bundle is attached but left empty, so the fragment takes no start
         * parameters.
         */
        fun newInstance(): MeFragmentKt {
            val args = Bundle()
            val fragment = MeFragmentKt()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built in onViewCreated over mDatas; its row positions are the keys that onItemClick switches
     * on.
     */
    private lateinit var mAdapter: BaseQuickAdapter<BaseItem, BaseViewHolder>

    /**
     * Row order is fixed: 0 add frame, 1 added frame, 2 rename, 3 guide, 4 version, 5 privacy.
     * Reordering it requires changing onItemClick to match.
     */
    private lateinit var mDatas: MutableList<BaseItem>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Paired with the unregister in onDestroyView, so events arrive only while the view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. MODIFY_AVA comes from the custom camera and starts the avatar
     * upload with the first captured path, so pictureList is expected to hold at least one entry.
     * MODIFY_USER_NAME, also posted by userModUserName, copies User.name into the header label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageCamera: MessageCameraEvent) {
        if (messageCamera.type == MessageCameraEvent.CaptureType.MODIFY_AVA) {
            tokenUserImage(messageCamera.pictureList[0])
        } else if (messageCamera.type == MessageCameraEvent.CaptureType.MODIFY_USER_NAME) {
            // requireView is used without a check because the subscription only exists between
            // onCreateView and onDestroyView.
            requireView().findViewById<TextView>(R.id.tv_settint_info_notice_input).text =
                User.name
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val version: String = resources.getString(R.string.version)
        val add_frame: String = resources.getString(R.string.add_frame)
        val added_frame: String = resources.getString(R.string.added_frame)
        val renme_name: String = resources.getString(R.string.renme_name)
        val guide: String = resources.getString(R.string.guide)
        // The installed version name appears as right-hand text on the version row, not as its
        // title.
        val appVersionName: String = AppUtils.getAppVersionName()
        val privacyName: String = resources.getString(R.string.privacy_title_dialog)

        // The version row is the only item given a third value, which convert displays in place of
        // the arrow.
        mDatas = mutableListOf(
            BaseItem(R.drawable.setting_add_friend_n, add_frame),
            BaseItem(R.drawable.me_connected_device, added_frame),
            BaseItem(R.drawable.me_update_username, renme_name),
            BaseItem(R.drawable.me_guider_book, guide),
            BaseItem(R.drawable.me_version, version, appVersionName),
            BaseItem(R.drawable.ic_privacy_settings, privacyName)
        )
        mAdapter = object :
            BaseQuickAdapter<BaseItem, BaseViewHolder>(R.layout.item_content_sidebar, mDatas) {

            // Rows are told apart by their icon resource, not by position, so each special-case
            // check depends on that icon being used by only one item.
            override fun convert(holder: BaseViewHolder, item: BaseItem?) {
                item?.let {
                    holder.setImageResource(R.id.iv_icon_item_content_sidebar, item.iconResId)
                        .setText(R.id.tv_title_item_content_sidebar, item.content)
                    // For the version row the arrow is hidden and the text view is shown with the
                    // version string, e.g. a row labelled with the version title followed by the
                    // app's version name.
                    if (item.iconResId == R.drawable.me_version) {
                        holder.setVisible(R.id.iv_icon_item_array, false)
                            .setVisible(R.id.iv_icon_item_txt, true)
                            .setText(R.id.iv_icon_item_txt, item.rightContent)
                    }
                    // The privacy row only hides the arrow; tapping it opens a dialog rather than
                    // a new screen.
                    if (item.iconResId == R.drawable.ic_privacy_settings) {
                        holder.setVisible(R.id.iv_icon_item_array, false)

                    }
                }
            }

        }

        // Rows are stacked vertically, with a divider drawn in the app's divider colour.
        requireView().findViewById<RecyclerView>(R.id.me_settings).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            addItemDecoration(
                HorizontalDecoration(
                    ContextCompat.getColor(
                        requireActivity().applicationContext,
                        R.color.divider
                    )
                )
            )
            adapter = mAdapter
        }
        // Row taps arrive in onItemClick as positions in mDatas.
        mAdapter.setOnItemClickListener(this)


        // The avatar, its camera badge and the name label all send clicks to onClick, which tells
        // them apart.
        requireView().findViewById<ImageView>(R.id.iv_setting_info_icon).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_setting_info_icon_camera)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_settint_info_notice_input)
            .setOnClickListener(this)

        // Uses the cached User.avatar address and shows my_ava while loading and on failure,
        // cropped to a circle.
        Glide.with(this).load(User.avatar).placeholder(R.drawable.my_ava)
            .error(R.drawable.my_ava).circleCrop().into(requireView().findViewById<ImageView>(R.id.iv_setting_info_icon));
        requireView().findViewById<TextView>(R.id.tv_settint_info_notice_input).text = User.name


    }

    /**
     * Positions follow the order of mDatas. Position 4, the version row, has no branch, so tapping
     * it does nothing.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (position) {
            0 -> {
                startActivity(
                    Intent(
                        requireActivity(),
                        DevicesActivity::class.java
                    )
                )
            }

            // Opens the same activity as position 0, but the VISITE_TYPE extra selects the
            // device-info view. Position 0 sends no extra.
            1 -> {
                startActivity(Intent(requireActivity(), DevicesActivity::class.java).apply {
                    putExtra(
                        DevicesActivity.VISITE_TYPE,
                        DevicesActivity.VISITE_TYPE_DEVICE_INFO
                    )
                })
            }

            // Along with the dialog, an UPDATE_USER_NAME event with an empty list is posted. This
            // fragment's own subscriber ignores that type.
            2 -> {
                showEditNameDialog(User.name)
                EventBus.getDefault().post(
                    MessageCameraEvent(
                        MessageCameraEvent.CaptureType.UPDATE_USER_NAME, arrayListOf()
                    )
                )
            }

            3 -> {
                startActivity(Intent(requireActivity(), GuideFrameActivity::class.java))
            }

            // Reached only through the privacy row. The message string is rendered as HTML.
            5 -> {
                context?.let {
                    MaterialDialog(it)
                        .title(R.string.privacy_title_dialog)
                        .message(R.string.privacy_message_dialog_settings) {
                            html()  // render message as Html
                        }
                        .show()
                }
            }
        }
    }


    /**
     * Because the views are looked up again on each click, this needs the fragment's view to
     * exist. A click on any other view does nothing.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<ImageView>(R.id.iv_setting_info_icon) || v == requireView().findViewById<ImageView>(
                R.id.iv_setting_info_icon_camera
            )
        ) {
            // Camera and storage access are requested together. The gallery opens only in
            // onGranted, and a denial goes no further than the default callback.
            getActivity()?.let { activity ->
                PermissionHelper.request(
                    activity,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PermissionHelper.REQUEST_CAMERA_STORAGE,
                    object : PermissionHelper.SimpleCallback {
                        override fun onDenied() {

                            super.onDenied()
                        }

                        override fun onGranted() {
                            // The picker allows one image. Its camera button is replaced by
                            // CameraActivity tagged "mefragment", whose result comes back as a
                            // MODIFY_AVA event to onMessageEvent instead of through onResult.
                            PictureSelector.create(activity).openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setSandboxFileEngine(MeSandboxFileEngine())
                                .setCameraInterceptListener { _, _, _ -> startActivity(Intent(activity, CameraActivity::class.java).putExtra(CameraActivity.CAPTURE_FROM, "mefragment")) }
                                .setSelectionMode(SelectModeConfig.SINGLE)
                                .forResult(object : OnResultCallbackListener<LocalMedia> {
                                    // A null or empty result is ignored. Otherwise the first
                                    // item's availablePath starts the same upload chain as the
                                    // camera path.
                                    override fun onResult(result: ArrayList<LocalMedia?>?) {
                                        if (result != null) {
                                            if (result.size > 0) {
                                                tokenUserImage(result[0]!!.availablePath)
                                            }
                                        }
                                    }

                                    // Cancelling the picker leaves the avatar unchanged.
                                    override fun onCancel() {
                                    }
                                })
                        }
                    }
                )
            }

        } else if (v == requireView().findViewById<TextView>(R.id.tv_settint_info_notice_input)) {

            // Tapping the name label opens a separate rename screen; the list's rename row uses
            // the in-place dialog instead.
            startActivity(Intent(requireActivity(), UpdateUsernameActivity::class.java))
        }
    }

    /**
     * Step one of the avatar upload. It fetches the upload signature on an IO thread and handles
     * it on the main thread. The image is compressed only after a signature arrives, so a failed
     * signature request ends the chain before any file work.
     */
    fun tokenUserImage(path: String) {
        getActivity()?.let { activity ->
            RetrofitManager.getService(PreSignService::class.java).tokenUserImage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver(activity) {
                    override fun onSuccess(data: String) {
                        val s3Signature: S3Signature = Gson().fromJson(
                            data,
                            S3Signature::class.java
                        )

                        // The dialog is built here but shown only when compression starts, and it
                        // cannot be closed by tapping outside.
                        val view: View = View.inflate(this@MeFragmentKt.activity, R.layout.view_loading, null)
                        val loadingDialog = Dialog(activity, R.style.DialogTheme)
                        loadingDialog.setContentView(view)
                        loadingDialog.setCanceledOnTouchOutside(false)

                        // Output goes to the pictures cache directory. ignoreBy(300) leaves images
                        // under Luban's 300 KB threshold uncompressed.
                        Luban.with(this@MeFragmentKt.activity)
                            .load(path)
                            .setTargetDir(MyUtils.getPicturesCacheDir().absolutePath)
                            .ignoreBy(300)
                            .setCompressListener(object : OnCompressListener {
                                override fun onStart() {
                                    loadingDialog.show()
                                }

                                // The dialog closes before the upload opens its own. A null file
                                // ends the chain silently.
                                override fun onSuccess(index: Int, file: File?) {
                                    loadingDialog.dismiss()
                                    file?.let {
                                        profilePhoto(it, s3Signature)
                                    }
                                }

                                // A compression failure only closes the dialog; the user gets no
                                // message and nothing is uploaded.
                                override fun onError(index: Int, e: Throwable?) {
                                    loadingDialog.dismiss()
                                }
                            }).launch()

                    }
                })
        }

    }

    /**
     * Step three. The compressed file is PUT as raw image/jpeg bytes to the presigned URL. Only
     * after a successful upload is s3Signature.url, a separate value from the presigned URL, sent
     * on to userModUserImage.
     */
    fun profilePhoto(file: File, s3Signature: S3Signature) {
        context?.let { context ->
            val view: View = View.inflate(context, R.layout.view_loading, null)
            val loadingDialog: Dialog = Dialog(context, R.style.DialogTheme)
            loadingDialog.setContentView(view)
            loadingDialog.setCanceledOnTouchOutside(false)
            // Shown before the request and closed only in onEnd, which runs whether the upload
            // succeeds or fails.
            loadingDialog.show()

            EasyHttp.put(this)
                .api(
                    UpdateFileApi(
                        s3Signature.preSignedUrl
                    )
                )
                .body(
                    RequestBody.create(
                        MediaType.parse("image/jpeg"),
                        file
                    )
                )
                .request(object : OnUpdateListener<Void?> {
                    override fun onSucceed(result: Void?) {
                        LogUtils.dTag("EasyHttp", result)
                        // Recording the new image on the profile happens only after the file is in
                        // storage, so the profile never points at a missing upload.
                        userModUserImage(s3Signature.url)
                    }

                    // A failed upload is logged and shown. The dialog still closes through onEnd.
                    override fun onFail(e: Exception?) {

                        LogUtils.dTag("EasyHttp", e?.message)
                        ToastUtils.showShort(R.string.failed_to_send)
                    }

                    /**
                     * 上传进度改变回调
                     *
                     * @param progress      当前进度
                     * @param updateByte    已上传字节
                     * @param totalByte     文件总字节
                     */
                    override fun onProgress(progress: Int, updateByte: Long, totalByte: Long) {
                    }


                    /**
                     * 结束回调
                     */
                    override fun onEnd(call: Call?) {
                        loadingDialog.dismiss()
                    }
                })
        }

    }

    /**
     * Last step. It links the stored image to User.id, then takes the server's profileImageUrl,
     * not the URL sent, as the new User.avatar.
     */
    fun userModUserImage(profileImage: String) {
        getActivity()?.let { activity ->
            RetrofitManager.getService(UserModUserImageService::class.java)
                .userModUserImage(User.id, profileImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver(activity) {
                    override fun onSuccess(data: String) {
                        val userModUserImage: UserModUserImage =
                            Gson().fromJson(data, UserModUserImage::class.java)
                        // Updating the shared User field lets later loads, such as
                        // onViewCreated's, show the new avatar.
                        User.avatar = userModUserImage.profileImageUrl
                        ToastUtils.showShort(activity.getString(R.string.success))
                        // The Glide reload is posted to the avatar view's queue and runs after the
                        // current main-thread work, if the fragment still has its view.
                        view?.findViewById<ImageView>(R.id.iv_setting_info_icon)
                            ?.post(object : Runnable {
                                // The avatar view is looked up again at run time, and the load is
                                // skipped if the fragment has lost its view in the meantime.
                                override fun run() {
                                    Glide.with(activity).load(User.avatar)
                                        .placeholder(R.drawable.my_ava).error(R.drawable.my_ava)
                                        .circleCrop()
                                        .into(view?.findViewById<ImageView>(R.id.iv_setting_info_icon) ?: return);
                                }

                            })

                    }
                })
        }

    }

    /**
     * The dialog is pre-filled with the current name and stays open on invalid input so the user
     * can correct it.
     */
    private fun showEditNameDialog(name: String) {
        editNameDialog = EditNameDialog(context, R.layout.activity_edit_name_dialog, name)
        editNameDialog.setOnCenterItemClickListener(object : EditNameDialog.OnCenterItemClickListener {
            override fun OnCenterItemClick(dialog: EditNameDialog, id: Int) {
                if (id == R.id.btn_sure) {
                    val updateUserName = editNameDialog.getInputContent()

                    // A name must start and end with a letter, digit or CJK character and have 6
                    // to 30 such characters in all, with at most one '-', '.', '_' or whitespace
                    // between any two of them. Example: "abc_def" has six counted characters and
                    // matches; "ab_cd" has four and fails; "ab__cdef" fails because of the double
                    // separator.
                    val matches = Pattern.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]([-._\\s]?[a-zA-Z0-9\\u4e00-\\u9fa5]){5,29}$", updateUserName)
                    if (!matches) {
                        ToastUtils.showLong(getString(R.string.username_rule))

                    } else {
                        // An unchanged name only closes the dialog, so no request is sent.
                        if (updateUserName == name) {
                            dialog.dismiss()
                        } else {
                            // The dialog stays open during the request and is closed by
                            // userModUserName on success; on failure it remains open.
                            userModUserName(updateUserName)
                        }
                    }


                }
            }
        })

        editNameDialog.show()
    }


    /**
     * Sends the new name for User.id. Only on success does it update User.name and post
     * "update.name" for other listeners. It also posts MODIFY_USER_NAME with the new name, which
     * this fragment's own subscriber uses to refresh the label.
     */
    private fun userModUserName(username: String) {
        RetrofitManager.getService(UpdateProfileApi::class.java)
            .updateProfile(User.id, username)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(getContext()) {
                override fun onSuccess(data: String) {
                    // The new name is carried as the event's single list entry for subscribers
                    // that read it from the event.
                    val updateFriendsNameInIM = ArrayList<String>()
                    User.name = username
                    EventBus.getDefault().post(MessageEvent("update.name"))
                    ToastUtils.showShort(R.string.update_successfully)

                    updateFriendsNameInIM.add(username)
                    EventBus.getDefault().post(
                        MessageCameraEvent(
                            MessageCameraEvent.CaptureType.MODIFY_USER_NAME,
                            updateFriendsNameInIM
                        )
                    )
                    // The check allows for the dialog having already been closed.
                    if (editNameDialog.isShowing) {
                        editNameDialog.dismiss()
                    }
                }
            })

    }

}
