/*
 * Shows the message history list. The server's upload history is fetched, URL-decoded, parsed and
 * written to the local database on a single worker thread. The database's observed query is the
 * only thing that refills the list and switches the empty placeholder. Fetches start when the view
 * is created, on swipe refresh, and on an UPDATE_MESSAGE EventBus event. Row buttons open details,
 * resend, share or revoke; revoke goes through a confirm dialog, with revokeId carrying the row's
 * id from the tap to the confirm button.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.google.gson.reflect.TypeToken
import com.hyphenate.easeim.common.utils.ToastUtils
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.MessageAdapter
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.HistoryMessageService
import com.calmevio.smartphoto.widget.MyDialog1

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : Fragment(), MyDialog1.OnCenterItemClickListener {
    /**
     * The adapter is given this same list instance, so it is only cleared and refilled in place,
     * never reassigned; the database observer in initData is its only writer.
     */
    private val mData: MutableList<StateMessageEntity> = ArrayList()
    private lateinit var mMessageAdapter: MessageAdapter
    /**
     * Id of the row whose delete button was tapped last. OnCenterItemClick reads it when the user
     * confirms, so a second tap before confirming replaces it.
     */
    private var revokeId: Long = 0
    /**
     * One worker thread, so database inserts from overlapping refreshes run one after another and
     * off the main thread. It ends after 10 s idle, so threads don't pile up as fragments come and
     * go, and no shutdown is needed: an answer that arrives after onDestroy still stores its rows.
     */
    val mExecutorService: ExecutorService =
        ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, LinkedBlockingQueue()).apply { allowCoreThreadTimeOut(true) }
    lateinit var revokeDialog: MyDialog1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events can arrive while there is no
        // view; onMessageEvent only starts a fetch and does not touch views.
        EventBus.getDefault().register(this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    private fun initData() {
        val rvMessage = requireView().findViewById<RecyclerView>(R.id.rv_message)
        rvMessage.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_message)
            .addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        mMessageAdapter = MessageAdapter(R.layout.item_message, mData)
        requireView().findViewById<RecyclerView>(R.id.rv_message).adapter = mMessageAdapter
        // Position indexes mData directly, which matches the adapter's rows because both hold the
        // same list.
        mMessageAdapter.setOnItemChildClickListener { _, view, position ->
            val entity = mData[position]
            val prog = entity.receiveProgress
            when (view.id) {
                R.id.rl_item_message -> {
                    Log.d("SendVideoActivity", "initData: mMessageAdapter click ms ${entity.data}")
                    val intent = Intent(context, HistoryDetailActivity::class.java)
                    intent.putExtra("data", entity.data)
                    intent.putExtra("milliseconds", entity.milliseconds)
                    intent.putExtra("deviceName", entity.device)
                    intent.putExtra("tag", entity.tag)
                    intent.putExtra("state", entity.receiveProgress)
                    startActivity(intent)
                }
                R.id.tv_repeat_item_message -> {
                    // A receiveProgress of -1 or -2 asks the server to resend the message, and 100
                    // opens the share flow; any other value does nothing.
                    if(prog==-2||prog==-1){
                        reloadMsg(entity.id)
                    }else if(prog==100){
                        shareMsg(entity)
                    }
                }
                R.id.tv_delete_item_message -> {
                    revokeId=entity.id
                    showRevokeDialog()
                }
            }
        }
        // The fetch starts before the database observer below is attached. Its rows reach the
        // screen only through that observer, never directly.
        loadData()

        //观察数据库查询结果
        MyDatabase.getDataBase().messageDao.observeAll().observe(viewLifecycleOwner, Observer {
            // The observer is bound to viewLifecycleOwner, so it runs only while the view exists
            // and requireView in reloadUI succeeds. A null result leaves the current list
            // unchanged.
            if (it != null) {
                mData.clear()
                mData.addAll(it)
                reloadUI()
            }
        })
    }

    private fun initListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_message).setOnRefreshListener {
            // This is the same request and parsing as loadData, except that the observer is built
            // with the SwipeRefreshLayout instead of the context.
            RetrofitManager.getService(HistoryMessageService::class.java).getUploadHistory().subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver(requireView().findViewById<SwipeRefreshLayout>(R.id.srl_message)) {
                    override fun onSuccess(data: String) {
                        Log.d("MessageActivity", "获取历史成功 data = $data")
                        val decodeStr = EncodeUtils.urlDecode(data)
                        val returnData: List<StateMessageEntity>? = GsonUtils.fromJson<List<StateMessageEntity>>(
                            decodeStr,
                            object : TypeToken<List<StateMessageEntity?>?>() {}.type
                        )
                        if (returnData != null) {
                            mExecutorService.execute {
                                MyDatabase.getDataBase().messageDao.insert(returnData)
                            }
                        }
                    }
                    override fun onFail(status: Int) {
                        super.onFail(status)
                        Log.d("MessageActivity", "获取历史失败 status = $status")
                    }
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        Log.d("MessageActivity", "throwable:${throwable.message}")
                    }
                })
        }
    }
    /**
     * Delivered on the main thread. Only UPDATE_MESSAGE triggers a refetch; other event types are
     * logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageCameraEvent) {
        LogUtils.dTag("lcs",event)
        if (event.type == MessageCameraEvent.CaptureType.UPDATE_MESSAGE) {
            loadData();
        }
    }
    private fun loadData() {
        RetrofitManager.getService(HistoryMessageService::class.java).getUploadHistory().subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(context) {
                override fun onSuccess(data: String) {
                    Log.d("MessageActivity", "获取历史成功 data = $data")
                    // The body arrives URL-encoded and is decoded before Gson parses it into
                    // entities. A null parse result skips the insert.
                    val decodeStr = EncodeUtils.urlDecode(data)
                    val returnData: List<StateMessageEntity>? = GsonUtils.fromJson<List<StateMessageEntity>>(
                        decodeStr,
                        object : TypeToken<List<StateMessageEntity?>?>() {}.type
                    )
                    if (returnData != null) {
                        // The insert runs on the single worker rather than the main thread; the
                        // LiveData observer in initData then refreshes the list.
                        mExecutorService.execute {
                            MyDatabase.getDataBase().messageDao.insert(returnData)
                        }
                    }
                }
                override fun onFail(status: Int) {
                    super.onFail(status)
                    Log.d("MessageActivity", "获取历史失败 status = $status")
                }
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    Log.d("MessageActivity", "throwable:${throwable.message}")
                }
            })
    }
    private fun reloadUI() {
        // An empty list shows the placeholder and hides the RecyclerView. The adapter is notified
        // only in the non-empty branch.
        if (mData.size <= 0) {
            requireView().findViewById<LinearLayout>(R.id.empty_history).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_message).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.empty_history).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_message).visibility = View.VISIBLE
            mMessageAdapter.notifyDataSetChanged()
        }
    }

    fun reloadMsg(id: Long) {
        // Asks the server to resend message id. Success only shows a toast; this method changes
        // neither mData nor the database.
        RetrofitManager.getService(HistoryMessageService::class.java).reloadMessage(id).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(context) {
                override fun onSuccess(data: String) {
                    Log.d("MessageActivity", "重发成功 data = $data")
                    ToastUtils.showSuccessToast(R.string.resend_success)
                }
                override fun onFail(status: Int) {
                    super.onFail(status)
                    Log.d("MessageActivity", "重发失败 status = $status")
                }
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    Log.d("MessageActivity", "重发 throwable:${throwable.message}")
                }
            })
    }
    fun revokeMsg(id: Long) {
        // Sends a revoke request for id. Unlike reloadMsg it also toasts failures, and it does not
        // modify mData or the database.
        RetrofitManager.getService(HistoryMessageService::class.java).revokeMessage(id).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(context) {
                override fun onSuccess(data: String) {
                    Log.d("MessageActivity", "撤回消息发送成功 data = $data")
                    ToastUtils.showSuccessToast(R.string.download_status_withdrawn_success)
                }

                override fun onFail(status: Int) {
                    super.onFail(status)
                    Log.d("MessageActivity", "撤回消息发送失败 status = $status")
                    ToastUtils.showFailToast("撤回消息发送失败$status")
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    Log.d("MessageActivity", "撤回消息发送失败 throwable:${throwable.message}")
                    ToastUtils.showFailToast("撤回消息发送失败${throwable.message}")
                }
            })
    }
    private fun shareMsg(entity: StateMessageEntity) {
        // data holds Base64 of URL-encoded JSON, which is decoded in that order into a list of
        // file paths. An empty string does nothing.
        if (entity.data.isNotEmpty()) {
            val decodedBytes = EncodeUtils.base64Decode(entity.data)
            val paths: ArrayList<String> = GsonUtils.fromJson<ArrayList<String>>(
                EncodeUtils.urlDecode(decodedBytes.decodeToString()),
                object : TypeToken<ArrayList<String>?>() {}.type
            )
            // Tag 1 passes every path to the photo sender, started by explicit package and class
            // name. Tag 2 passes only the first path to SendVideoActivity with tag 0. Other tags
            // do nothing.
            if (entity.tag == 1) {
                val photosIntent = Intent()
                photosIntent.putExtra("photos", paths)
                photosIntent.setClassName(
                    "com.calmevio.smartphoto",
                    "com.calmevio.smartphoto.ui.SendPhotosActivity"
                )
                startActivity(photosIntent)
            } else if (entity.tag == 2) {
                val intent = Intent(context, SendVideoActivity::class.java)
                intent.putExtra("tag", 0)
                intent.putExtra("video", paths[0])
                startActivity(intent)
            }
        }
    }
    /**
     *  显示提示框的样式
     */
    fun showRevokeDialog() {
        // Runs only while the fragment has a context. A new dialog is built on each call, and its
        // input view is hidden and its title set after show.
        context?.let {
            revokeDialog = MyDialog1(it, R.layout.activity_add_freind_dialog)
            revokeDialog.setOnCenterItemClickListener(this)
            revokeDialog.show()
            revokeDialog.showOrHideInputView(View.GONE)
            revokeDialog.setTitleAndNotice(
                resources.getString(R.string.device_history_revoke),
                resources.getString(R.string.device_history_revoke_notice)
            )
        }
    }

    override fun OnCenterItemClick(dialog: MyDialog1?, id: Int) {
        // Only the confirm button acts: it dismisses the dialog, then revokes the id saved in
        // revokeId. Cancel does nothing here.
        when (id) {
            R.id.btn_cancle -> {  }
            R.id.btn_sure -> {
                dialog?.dismiss()
                revokeMsg(revokeId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
    fun fastClick(){
        // Smoothly scrolls the list back to the first row. It needs the view to exist, because
        // requireView throws otherwise.
        requireView().findViewById<RecyclerView>(R.id.rv_message).smoothScrollToPosition(0)
    }

}
