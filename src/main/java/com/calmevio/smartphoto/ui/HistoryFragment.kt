/*
 * Shows stored state messages in a vertical list, or an empty-history placeholder when there are
 * none. onCreateView inflates the layout and subscribes the fragment to the default EventBus.
 * onViewCreated then builds the RecyclerView and adapter over mData and loads every row from the
 * message DAO. An UPLOAD_HISTORY camera event repeats the same load while the view exists. Each
 * load clears and refills mData, then calls notifyDataSetChanged on the adapter built from it.
 */
package com.calmevio.smartphoto.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.MessageAdapter
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoryFragmentKt : Fragment(), BaseQuickAdapter.OnItemClickListener {
    /**
     * Assigned in initData during onViewCreated; both load paths call notifyDataSetChanged on it,
     * so it must be assigned before either load finishes.
     */
    private lateinit var mMessageAdapter: MessageAdapter
    /**
     * Owned by the fragment and given to the adapter in initData; it starts empty and each load
     * clears and refills it.
     */
    private val mData = mutableListOf<StateMessageEntity>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here and unregistered in onDestroyView, so events are received while the view
        // exists.
        EventBus.getDefault().register(this)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
    }

    fun initData() {
        requireView().findViewById<RecyclerView>(R.id.rv_message)
            .layoutManager = LinearLayoutManager(requireActivity())
        // addItemDecoration appends, so running initData again on the same view would add a second
        // divider.
        requireView().findViewById<RecyclerView>(R.id.rv_message).addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                LinearLayoutManager.VERTICAL
            )
        )

        mMessageAdapter = MessageAdapter(R.layout.item_message, mData)
        requireView().findViewById<RecyclerView>(R.id.rv_message).adapter = mMessageAdapter

        // The database query runs off the main thread; the rest runs back on the main thread, in a
        // scope that ends with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            val messages = withContext(Dispatchers.IO) { MyDatabase.getDataBase().messageDao.queryAll() }

            // The list is replaced where the adapter reads it, and the empty placeholder and the
            // list are switched so exactly one of them is visible.
            mData.clear()
            mData.addAll(messages)
            // 判断历史记录是否为0
            if (mData.size <= 0) {
                // Example: a query returning zero rows shows empty_history and hides rv_message;
                // three rows do the reverse.
                requireView().findViewById<LinearLayout>(R.id.empty_history).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_message).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.empty_history).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_message).visibility = View.VISIBLE
            }

            // Runs after the visibility switch; the whole list is redrawn because any row may have
            // changed.
            mMessageAdapter.notifyDataSetChanged()
        }
    }

    fun initListener() {

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }
    /**
     * The event is delivered on the main thread, but the query itself moves off it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageCameraEvent) {
        // Other event types are ignored.
        if (event.type == MessageCameraEvent.CaptureType.UPLOAD_HISTORY) {
            // 加载历史记录
            viewLifecycleOwner.lifecycleScope.launch {
                // Same query and update steps as initData, in the view's lifecycle scope, so the
                // job is cancelled if the view is destroyed mid-query.
                val messages = withContext(Dispatchers.IO) { MyDatabase.getDataBase().messageDao.queryAll() }

                mData.clear()
                mData.addAll(messages)
                // 判断历史记录是否为0
                if (mData.size <= 0) {
                    requireView().findViewById<LinearLayout>(R.id.empty_history).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_message).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.empty_history).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_message).visibility = View.VISIBLE
                }

                mMessageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregistering with the view means onMessageEvent, which calls requireView, is not
        // delivered while there is no view.
        EventBus.getDefault().unregister(this)
    }
}
