/*
 * Shows the details of one sent history entry, either photos or a video. initData reads the Intent
 * extras and decodes the "data" extra (Base64, then URL-decoded text holding a JSON array of
 * strings) into listData, which fills a flexbox grid of thumbnails. When tag is 1, a second
 * adapter previews the images held in selectData, and the size of each preview depends on how many
 * are selected. When tag is 2, the first entry is played in the video player instead. The share
 * menu item decodes the raw extra again and opens the matching send screen. initListener reads the
 * lateinit adapters, so it has to run after initData has assigned them.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cjt2325.cameralibrary.util.ScreenUtils
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.util.TimeUtil
import com.calmevio.smartphoto.widget.ImageDialog

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

class HistoryDetailActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Grid adapter over listData; its child clicks on iv_image change the preview selection.
     */
    private lateinit var adapter: BaseQuickAdapter<String?, BaseViewHolder>
    /**
     * Decoded entries in JSON array order; the same list instance is handed to the grid adapter,
     * so it is changed in place and never reassigned.
     */
    private val listData: MutableList<String?> = ArrayList<String?>()

    private var mJcVideoPlayerStandard: JCVideoPlayerStandard? = null
    private var imageDialog: ImageDialog? = null
    /**
     * Backing list of selectedAdapter; it is cleared and refilled in place and then followed by a
     * notify call, so the adapter sees the new contents.
     */
    private val selectData: MutableList<String?> = ArrayList()
    private lateinit var selectedAdapter: BaseQuickAdapter<String?, BaseViewHolder>
    /**
     * 1 means photos and 2 means video, as read from the "tag" extra; initListener and
     * onItemChildClick also check it.
     */
    private var tag: Int = 1
    private var isPhotoAllSelect = false
    private val selectMap = LinkedHashMap<Int, Boolean>()

    override fun initLayout(): Int {
        mTitle = ""
        hasMenu = true
        return R.layout.activity_history_detail
    }

    override fun initData() {
        JCVideoPlayerManager.tag = TAG

        // Changes the icon of the first toolbar menu item; this relies on the menu existing, which
        // initLayout requests by setting hasMenu.
        toolbar.getMenu().getItem(0).setIcon(R.mipmap.em_desktop_share)

        imageDialog = ImageDialog(this, R.layout.image_dialog)
        val base64Data = intent.getStringExtra("data")
        val milliseconds = intent.getLongExtra("milliseconds", 0)
        val deviceName = intent.getStringExtra("deviceName")
        val state = intent.getIntExtra("state", 0)
        tag = intent.getIntExtra("tag", 1)

        // The same decoding runs again in shareMsg; for example, a JSON array of two strings
        // leaves listData with two entries.
        if (!TextUtils.isEmpty(base64Data)) {
            val decodedBytes = EncodeUtils.base64Decode(base64Data)
            val json = EncodeUtils.urlDecode(decodedBytes.decodeToString())
            Log.d("MessageAdapter", "base64Decode = $json")
            val jsonElements =
                JsonParser.parseString(json).asJsonArray
            listData.clear()
            // Only the index is destructured; each element is read back with asString, so the list
            // holds the raw strings in array order.
            for ((i) in jsonElements.withIndex()) {
                listData.add(jsonElements.get(i).asString)
            }
            Log.d(TAG, "initData: listOf " + listData)
        }

        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.STRETCH)
        findViewById<RecyclerView>(R.id.rv_images).setLayoutManager(layoutManager)
        adapter =
            object : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.item_image, listData) {
                protected override fun convert(helper: BaseViewHolder, item: String?) {
                    if (item == null) return
                    val options =
                        RequestOptions().error(R.drawable.ic_broken_image_gray)
                    helper.addOnClickListener(R.id.iv_image)
                    Log.d(TAG, "adapter convert: item: " + item)
                    Glide.with(this@HistoryDetailActivity).load(item)
                        .apply(options)
                        .into(helper.getView<ImageView>(R.id.iv_image))
                }
            }
        findViewById<RecyclerView>(R.id.rv_images).setAdapter(adapter)
        // Any other tag value sets up neither area and leaves the views as the layout declares
        // them.
        when (tag) {
            1 -> {
                initPhoto()
                findViewById<RecyclerView>(R.id.rv_select_images).setVisibility(View.VISIBLE)
                findViewById<JCVideoPlayerStandard>(R.id.jc_video_history).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.iv_multiple).setVisibility(View.VISIBLE)
                // Preselects the first photo, so the preview starts with a single full-size image.
                if (listData.size != 0) {
                    selectData.add(listData.get(0))
                }
            }

            2 -> {
                // The video comes from the first decoded entry.
                initVideoPlayer(listData.get(0))
                findViewById<RecyclerView>(R.id.rv_select_images).setVisibility(View.GONE)
                findViewById<JCVideoPlayerStandard>(R.id.jc_video_history).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_multiple).setVisibility(View.GONE)
            }
        }
        val strTime = TimeUtil.getFriendlyTimeSpanByNow(milliseconds)
        findViewById<TextView>(R.id.tv_time).setText(strTime)
        findViewById<TextView>(R.id.tv_recipient).setText(getString(R.string.send_photo_to, deviceName))
        // 0 to 99 counts as in progress and 100 as success, while the negative codes each select a
        // message; a state of 42 shows the start text, and any unlisted value leaves tv_state
        // unchanged.
        when (state) {
            in 0..99 //默认发送状态
                -> findViewById<TextView>(R.id.tv_state).setText(R.string.download_status_start)

            100 //发送成功
                -> findViewById<TextView>(R.id.tv_state).setText(R.string.download_status_successful)

            -1
                -> findViewById<TextView>(R.id.tv_state).setText(R.string.has_been_sent)

            -2// 下载失败
                -> findViewById<TextView>(R.id.tv_state).setText(R.string.download_status_fail)

            -3 //发送撤回
                -> findViewById<TextView>(R.id.tv_state).setText(R.string.download_status_withdrawn)

            -4 //发送撤回失败
                -> findViewById<TextView>(R.id.tv_state).setText(R.string.download_status_withdrawn_failed)

            -5 //发送撤回成功
                -> findViewById<TextView>(R.id.tv_state).setText(R.string.download_status_withdrawn_success)

            else -> {}
        }
        // Toggles between selecting every photo and selecting none; both adapters are refreshed so
        // the grid rebinds and the previews are resized for the new count.
        findViewById<ImageView>(R.id.iv_multiple).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isPhotoAllSelect = !isPhotoAllSelect

                if (isPhotoAllSelect) {
                    selectData.clear()
                    selectData.addAll(listData)
                    // selectedAdapter's convert sets this icon again from the count; if listData
                    // holds one photo, selecting all gives a count of 1 and convert switches the
                    // icon back to un_multi_select_icon.
                    findViewById<ImageView>(R.id.iv_multiple).setBackgroundResource(R.mipmap.multi_select_icon)
                } else {
                    selectData.clear()
                    findViewById<ImageView>(R.id.iv_multiple).setBackgroundResource(R.mipmap.un_multi_select_icon)
                }

                adapter.notifyDataSetChanged()
                selectedAdapter.notifyDataSetChanged()
            }
        })

        toolbar.getMenu().getItem(0)
            .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    // Passes the original encoded extra rather than listData, so shareMsg decodes
                    // it itself.
                    shareMsg(base64Data, tag)
                    return true
                }
            })
    }

    /**
     * Builds the preview list over selectData with the same wrapping row flexbox layout that the
     * grid uses.
     */
    private fun initPhoto() {
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.STRETCH)
        findViewById<RecyclerView>(R.id.rv_select_images).setLayoutManager(layoutManager)
        selectedAdapter = object : BaseQuickAdapter<String?, BaseViewHolder>(
            R.layout.item_selected_image, selectData
        ) {
            protected override fun convert(helper: BaseViewHolder, item: String?) {
                if (item == null) return

                val iv = helper.getView<ImageView>(R.id.iv_selected_image)
                // The view's existing layout params are modified and set back further down, so the
                // size reflects the selection count at bind time.
                val params = iv.getLayoutParams()

                // Size of each selected image depends on how many are selected
                if (selectData.size == 1) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT

                    // The multi-select icon also follows the count, showing un_multi_select_icon
                    // for one image and multi_select_icon otherwise.
                    findViewById<ImageView>(R.id.iv_multiple).setBackgroundResource(R.mipmap.un_multi_select_icon)
                } else {
                    findViewById<ImageView>(R.id.iv_multiple).setBackgroundResource(R.mipmap.multi_select_icon)
                }
                // Two images share a row at half the screen width each.
                if (selectData.size == 2) {
                    params.width = ScreenUtils.getScreenWidth(this@HistoryDetailActivity) / 2
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // For three or more, each tile is half the screen width by a quarter of the screen
                // height; a 1080x1920 screen gives 540x480.
                if (selectData.size > 2) {
                    val viewWidth = ScreenUtils.getScreenWidth(this@HistoryDetailActivity) / 2
                    val viewHeight =
                        ScreenUtils.getScreenHeight(this@HistoryDetailActivity) / 2 / 2
                    Log.d(
                        TAG,
                        "convert: viewWidth " + viewWidth + " viewHeight " + viewHeight
                    )
                    params.width = viewWidth
                    params.height = viewHeight
                }
                helper.addOnClickListener(R.id.iv_selected_image)
                iv.setLayoutParams(params)

                val options =
                    RequestOptions().error(R.drawable.ic_broken_image_gray)
                Log.d(TAG, "adapter convert: item: " + item)
                Glide.with(this@HistoryDetailActivity).load(item)
                    .apply(options)
                    .into(helper.getView<ImageView>(R.id.iv_selected_image))
            }
        }
        findViewById<RecyclerView>(R.id.rv_select_images).setAdapter(selectedAdapter)
    }

    /**
     * Only child-click listeners are registered. selectedAdapter is assigned only in photo mode,
     * so reading it when tag is not 1 would throw for an uninitialized lateinit property.
     */
    override fun initListener() {
        adapter.setOnItemChildClickListener(this)
        if (tag == 1) selectedAdapter.setOnItemChildClickListener(this)
    }

    override fun onDestroy() {
        // The player is set only by initVideoPlayer, so in photo mode nothing is released.
        if (mJcVideoPlayerStandard != null) {
            mJcVideoPlayerStandard!!.release()
        }
        super.onDestroy()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter == this.adapter) {
            Log.d(TAG, "onItemClick: onItemClick")
        }
    }

    /**
     * Decides what to do by which adapter sent the click, comparing each one to this activity's
     * two adapter fields.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        Log.d(TAG, "onItemChildClick: onItemChildClick")
        if (adapter == this.adapter) {
            Log.d(TAG, "onItemClick: onItemClick")
            when (view.getId()) {
                R.id.iv_image -> {
                    // The tapped thumbnail becomes the only selection, and all-select is reset so
                    // the next toggle selects every photo again.
                    selectData.clear()
                    selectData.add(listData.get(position))
                    isPhotoAllSelect = false

                    if (tag == 1 && selectData.size > 4) {
                        selectedAdapter.notifyItemRemoved(selectData.size - 1)
                    }
                    if (tag == 1 && selectData.size <= 4) {
                        selectedAdapter.notifyDataSetChanged()
                    }
                }
            }
        } else if (adapter == selectedAdapter && tag == 1) {
            Log.d(
                TAG,
                "onItemChildClick: selectData " + selectData.get(position)
            )
            // Tapping a preview opens the image dialog for the path at that position in
            // selectData.
            imageDialog?.setImagePath(selectData.get(position))
            imageDialog?.show()
        }
    }

    /**
     * A saturation of 0 turns the image into grayscale, and a null filter restores its colors; the
     * view must be an ImageView or the cast throws.
     */
    private fun setGray(view: View?, isGray: Boolean) {
        val iv = view as ImageView
        if (isGray) {
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            iv.setColorFilter(ColorMatrixColorFilter(cm))
        } else {
            iv.setColorFilter(null)
        }
    }

    /**
     * Registers the history player view with JCVideoPlayerManager under both setters and then sets
     * it up with the given path.
     */
    private fun initVideoPlayer(path: String?) {
        //初始化播放器
        mJcVideoPlayerStandard =
            findViewById<JCVideoPlayerStandard>(R.id.jc_video_history)
        //初始化播放器管理器
        JCVideoPlayerManager.setStanderJcvd(mJcVideoPlayerStandard)
        JCVideoPlayerManager.setFirstFloor(mJcVideoPlayerStandard)

        mJcVideoPlayerStandard?.setFullScreenModel(true)
        mJcVideoPlayerStandard?.setUp(
            path, 0, ""
        )
        // The thumbnail is loaded from the same path only when the path is not empty.
        if (TextUtils.isEmpty(path)) return
        Glide.with(this).load(path).into(mJcVideoPlayerStandard!!.thumbImageView)
    }


    /**
     * @param tag 1.照片 2.视频
     */

    private fun shareMsg(data: String?, tag: Int) {
        // Null or empty data does nothing. Otherwise the list is parsed with GsonUtils into an
        // ArrayList; photos pass the whole list under "photos", and video passes only the first
        // entry under "video" with a "tag" extra of 0.
        if (data != null && data.length > 0) {
            val bs = EncodeUtils.base64Decode(data)
            val decodeStr = EncodeUtils.urlDecode(bs.decodeToString())
            val imageList = GsonUtils.fromJson<ArrayList<String>>(
                decodeStr,
                object : TypeToken<ArrayList<String>>() {
                }.type
            )

            if (tag == 1) {
                val intent = Intent(this, SendPhotosActivity::class.java)
                intent.putExtra("photos", imageList)
                startActivity(intent)
            } else if (tag == 2) {
                val intent = Intent(this, SendVideoActivity::class.java)
                intent.putExtra("tag", 0)
                intent.putExtra("video", imageList[0])
                startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * The simple class name, used for log output and assigned to JCVideoPlayerManager.tag.
         */
        private val TAG: String = HistoryDetailActivity::class.java.getSimpleName()
    }
}
