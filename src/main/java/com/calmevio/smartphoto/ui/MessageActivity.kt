/*
 * Shows the user's message history as a list fetched from a history service, and lets each entry
 * be resent, shared onward or revoked. initData wires the RecyclerView and MessageAdapter to the
 * shared mData list, then loadData fetches the history on an IO thread, refills mData on the main
 * thread, and reloadUI switches between the list and the empty view. An UPDATE_MESSAGE event
 * received on the main thread runs the same load again. Revoking takes two steps: the delete click
 * stores the entry's id in revokeId and opens a confirmation dialog, and only the dialog's confirm
 * button sends revokeMsg with that stored id.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.google.gson.reflect.TypeToken
import com.hyphenate.easeim.common.utils.ToastUtils
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.MessageAdapter
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.HistoryMessageService
import com.calmevio.smartphoto.widget.MyDialog1
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageActivity : BaseActivity() ,MyDialog1.OnCenterItemClickListener{
    private val TAG = MessageActivity::class.java.simpleName

    /**
     * Passed to the adapter and also indexed by adapter position in the click handler, so it is
     * changed in place with clear and addAll rather than reassigned.
     */
    private val mData = arrayListOf<StateMessageEntity>()
    private lateinit var mMessageAdapter: MessageAdapter

    /**
     * Carries the chosen entry's id from the delete click to the dialog's confirm button; it stays
     * 0 until the first delete click, and each later delete click overwrites it.
     */
    private var revokeId : Long = 0

    override fun initLayout(): Int {
        mTitle = getString(R.string.messages)
        return R.layout.activity_message
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.rv_message).layoutManager= LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_message).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        mMessageAdapter = MessageAdapter(R.layout.item_message, mData)
        findViewById<RecyclerView>(R.id.rv_message).adapter = mMessageAdapter
        mMessageAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // The clicked position indexes straight into mData, which holds the same entries
                // the adapter was given.
                val bean = mData[position]
                when(view.id) {
                    R.id.tv_delete_item_message -> {
                        revokeId = bean.id
                        showRevokeDialog()
                    }
                    // Resends only when receiveProgress is -2 or -1 and shares only when it is
                    // 100; any other value, such as 50, makes this button do nothing.
                    R.id.tv_repeat_item_message ->
                        if (bean.receiveProgress == -2||bean.receiveProgress == -1) {
                            reloadMsg(bean.id)
                        }else if(bean.receiveProgress == 100){
                            shareMsg(bean)
                        }
                }
            }
        })

        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(cameraEvent: MessageCameraEvent) {
        // Only UPDATE_MESSAGE triggers a reload; every other capture type is ignored here.
        when (cameraEvent.type) {
            MessageCameraEvent.CaptureType.UPDATE_MESSAGE -> {
                loadData()
            }
            else -> {}
        }
    }

    private fun loadData() {
        // The backing list is replaced only when a response arrives, and the adapter is notified
        // only from reloadUI on success.
        RetrofitManager.getService(HistoryMessageService::class.java).getUploadHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    Log.d(TAG, "获取历史成功 data = $data")
                    // The response body is URL-decoded first, and Gson then parses the result as a
                    // list of StateMessageEntity.
                    val dataJson = EncodeUtils.urlDecode(data)
                    val list: List<StateMessageEntity> = GsonUtils.fromJson(
                        dataJson, object :
                            TypeToken<List<StateMessageEntity?>?>() {}.type
                    )
                    // Clearing before addAll makes a reload replace the entries instead of
                    // appending: 3 entries followed by a response with 2 leaves 2.
                    mData.clear()
                    mData.addAll(list)
                    reloadUI()

                }

                // On failure or error, mData and the visible views are left as they were; the
                // super calls keep HttpObserver's own handling.
                override fun onFail(status: Int) {
                    super.onFail(status)
                    Log.d(TAG, "获取历史失败 status = $status")
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    Log.d(TAG, "throwable:${throwable.message}")
                }
            })

    }

    private fun reloadUI() {
        // An empty result hides the list and shows the empty-history layout, so the adapter is
        // notified only when there is something to show.
        if(mData.size <= 0) {
            findViewById<LinearLayout>(R.id.empty_history).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_message).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.empty_history).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_message).visibility = View.VISIBLE
            mMessageAdapter.notifyDataSetChanged()
        }
    }

    override fun initListener() {


    }

    /**
     * A successful resend only shows a toast; the list is not reloaded from this method.
     */
    fun reloadMsg(id:Long){
        RetrofitManager.getService(HistoryMessageService::class.java).reloadMessage(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    Log.d(TAG, "重发成功 data = $data")
                    ToastUtils.showSuccessToast(R.string.resend_success)
                }

                override fun onFail(status: Int) {
                    super.onFail(status)
                    Log.d(TAG, "重发失败 status = $status")
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    Log.d(TAG, "重发 throwable:${throwable.message}")
                }
            })
    }

    /**
     * A successful revoke shows a toast but does not touch mData, so the list changes only on a
     * later loadData, for example after an UPDATE_MESSAGE event. Failures show either the status
     * code or the throwable's message in a toast.
     */
    fun revokeMsg(id:Long){
        RetrofitManager.getService(HistoryMessageService::class.java).revokeMessage(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    Log.d(TAG, "撤回消息发送成功 data = $data")
                    ToastUtils.showSuccessToast(R.string.download_status_withdrawn_success)

                }

                override fun onFail(status: Int) {
                    super.onFail(status)
                    Log.d(TAG, "撤回消息发送失败 status = $status")
                    ToastUtils.showFailToast("撤回消息发送失败$status")
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    Log.d(TAG, "撤回消息发送失败 throwable:${throwable.message}")
                    ToastUtils.showFailToast("撤回消息发送失败${throwable.message}")
                }
            })

    }
    private fun shareMsg(entity:StateMessageEntity){
        // An empty data string skips the decoding and no activity is started.
        if (entity.data.length > 0){
            // entity.data is Base64 of URL-encoded JSON, so it is decoded in that order: Base64 to
            // bytes, bytes to a string, URL-decode, then parse as a list of strings.
            val decodedBytes = EncodeUtils.base64Decode( entity.data)
            val dataJson = EncodeUtils.urlDecode(decodedBytes.decodeToString())
            val list: ArrayList<String> = GsonUtils.fromJson(
                dataJson, object :
                    TypeToken<ArrayList<String?>?>() {}.type
            )
            // Tag 1 hands the whole decoded list to SendPhotosActivity, addressed by package and
            // class name; tag 2 passes only the first decoded string as the video, with tag extra
            // 0; any other tag decodes the data but starts nothing.
            if(entity.tag == 1){
                val intent = Intent()
                intent.putExtra("photos",list)
                intent.setClassName("com.calmevio.smartphoto","com.calmevio.smartphoto.ui.SendPhotosActivity")
                startActivity(intent)
            }else if(entity.tag == 2) {
                val intent = Intent(this, SendVideoActivity::class.java)
                intent.putExtra("tag", 0)
                intent.putExtra("video", list.get(0))
                startActivity(intent)
            }
        }
    }



    lateinit var revokeDialog: MyDialog1
    /**
     * A new dialog is built on each call and replaces the field; the input view is hidden and the
     * revoke title and notice are set only after show().
     */
    fun showRevokeDialog() {
        revokeDialog = MyDialog1(this, R.layout.activity_add_freind_dialog)
        revokeDialog.setOnCenterItemClickListener(this)
        revokeDialog.show()
        //【隐藏了输入框】
        revokeDialog.showOrHideInputView(View.GONE)
        // 设置撤回提示内容
        revokeDialog.setTitleAndNotice(resources.getString(R.string.device_history_revoke),resources.getString(R.string.device_history_revoke_notice))

    }

    /**
     * Confirm dismisses the dialog and revokes the id stored at the last delete click; the cancel
     * branch takes no action in this method.
     */
    override fun OnCenterItemClick(dialog: MyDialog1?, id: Int) {
        when (id) {
            R.id.btn_cancle -> {
            }
            R.id.btn_sure -> {
                dialog?.dismiss()

                    revokeMsg(revokeId)
                }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
