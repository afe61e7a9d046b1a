/*
 * Renders message history rows from StateMessageEntity records, choosing the content by the entity
 * tag: photo sends, video sends, and two device bind and unbind notices. Photo and video rows
 * decode a JSON array from the data field to get a preview source. They then map receiveProgress
 * and soft_feature to a status text and to which of the two action buttons show. Taps on both
 * buttons and on the whole row are registered as child clicks, so the caller's child-click
 * callback tells them apart by view id.
 */
package com.calmevio.smartphoto.adapter

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.util.GlideRoundTransform
import com.calmevio.smartphoto.util.TimeUtil
import java.io.File

class MessageAdapter(layoutResId: Int, data: MutableList<StateMessageEntity>) :
    BaseQuickAdapter<StateMessageEntity, BaseViewHolder>(layoutResId, data) {


    override fun convert(
        holder: BaseViewHolder,
        messageEntity: StateMessageEntity
    ) {
        // The time text is relative to now, built by TimeUtil from the stored milliseconds. The
        // repeat and delete buttons are registered here and the whole row below, so one
        // child-click callback receives all three with their view ids.
        holder.setText(
            R.id.tv_time_item_message,
            TimeUtil.getFriendlyTimeSpanByNow(messageEntity.milliseconds)
        ).addOnClickListener(R.id.tv_repeat_item_message)
            .addOnClickListener(R.id.tv_delete_item_message)
        holder.addOnClickListener(R.id.rl_item_message)

        val repeatMessage = holder.getView<TextView>(R.id.tv_repeat_item_message)
        val deleteMessage = holder.getView<TextView>(R.id.tv_delete_item_message)
        //状态message
        val messageStatus = holder.getView<TextView>(R.id.tv_state_item_message)
        //设备名字
        val deviceName = holder.getView<TextView>(R.id.tv_device_item_message)
        val tvDes = holder.getView<TextView>(R.id.tv_des_item_message)
        val rlImg = holder.getView<RelativeLayout>(R.id.rl_img_item_message)
        val photoCount = holder.getView<TextView>(R.id.tv_photo_num)
        val playBtn = holder.getView<ImageView>(R.id.iv_video_play)
        val imageView = holder.getView<ImageView>(R.id.iv_v_item_message)
        // Shared by the photo and video previews: a broken-image drawable replaces a failed load,
        // and GlideRoundTransform(25) rounds the corners.
        val requestOptions =
            RequestOptions().error(R.drawable.ic_broken_image_gray)
                .transform(GlideRoundTransform(25))
        val line = holder.getView<View>(R.id.v_line)

        // The divider line shows only on the row at adapter position 0 and is hidden on every
        // other row.
        line.visibility = if (holder.position == 0) View.VISIBLE else View.GONE

        // Logs the whole entity as JSON on each bind.
        Log.d("MessageAdapter", "messageEntity = ${GsonUtils.toJson(messageEntity)}")

        // Tags 1 and 2 are the media rows, 3 and 4 the bind and unbind notices. Any other tag
        // matches no branch, so only the time, click targets and divider set above are applied.
        when (messageEntity.tag) {
            1 -> {
                deviceName.text =
                    mContext.getString(R.string.send_photo_to, messageEntity.device)
                tvDes.visibility = View.GONE
                rlImg.visibility = View.VISIBLE

                // The payload is decoded in three steps: Base64 to bytes, bytes to a UTF-8 string,
                // then URL-decoding to JSON text. An empty data string skips the preview. Text
                // that is not a JSON array makes asJsonArray throw, and nothing here catches it.
                if (messageEntity.data.isNotEmpty()) {
                    val decodedBytes = EncodeUtils.base64Decode(messageEntity.data)

                    val json = EncodeUtils.urlDecode(decodedBytes.decodeToString())
                    Log.d("MessageAdapter", "base64Decode = $json")

                    val data: JsonElement = JsonParser.parseString(json)
                    val asJsonArray = data.asJsonArray
                    if (asJsonArray != null && asJsonArray.size() > 0) {

                        // Only the first entry is shown, and a count badge appears when there is
                        // more than one. An array of 3 addresses shows the first image with "+3";
                        // a single entry hides the badge.
                        if (asJsonArray.size() > 1) {
                            photoCount.visibility = View.VISIBLE
                            photoCount.text = "+" + asJsonArray.size()
                        } else {
                            photoCount.visibility = View.GONE
                        }

                        // Photo entries go to Glide as plain strings, while the video branch wraps
                        // its entry in a File.
                        Log.d(TAG, "convert:  url ${asJsonArray[0].asString}")
                        Glide.with(mContext)
                            .load(asJsonArray[0].asString)
                            .apply(requestOptions)
                            .into(imageView)
                    }
                }

                // Both action buttons start hidden here, and the progress checks below turn on
                // only the ones a state needs.
                deleteMessage.visibility = View.GONE
                repeatMessage.visibility = View.GONE
                messageStatus.visibility = View.VISIBLE
                playBtn.visibility = View.GONE

                // With no soft_feature, only two states are told apart: progress 100 shows the
                // success text, and anything else, such as 0 or -2, shows the sent text. The
                // method then returns before the detailed mapping, so both buttons stay hidden.
                if (TextUtils.isEmpty(messageEntity.soft_feature)) {
                    if (messageEntity.receiveProgress == 100) {
                        messageStatus.text =
                            mContext.getString(R.string.download_status_successful)
                    } else {
                        messageStatus.text = mContext.getString(R.string.has_been_sent)
                    }
                    return
                }
                val receiveProgress = messageEntity.receiveProgress
                // Progress codes: 0 to 99 shows the start text. 100 shows success with share and
                // recall buttons. -1 is sent, -2 failed with a resend button, -3 withdrawn with
                // recall, -4 withdrawal failed with recall, and -5 withdrawal succeeded. Any other
                // value, such as 150 or -6, sets no status text here.
                if (receiveProgress in 0..99) {
                    messageStatus.text = mContext.getString(R.string.download_status_start)
                } else if (receiveProgress == 100) {
                    messageStatus.text =
                        mContext.getString(R.string.download_status_successful)
                    // The repeat view carries share text here and resend text at -2, so its click
                    // id alone does not tell which label was shown.
                    repeatMessage.visibility = View.VISIBLE
                    repeatMessage.text =
                        mContext.getString(R.string.share)
                    deleteMessage.visibility = View.VISIBLE
                    deleteMessage.text =
                        mContext.getString(R.string.recall)
                } else if (receiveProgress == -1) {
                    messageStatus.text = mContext.getString(R.string.has_been_sent)
                } else if (receiveProgress == -2) {
                    messageStatus.text =
                        mContext.getString(R.string.download_status_fail)
                    repeatMessage.visibility = View.VISIBLE
                    repeatMessage.text =
                        mContext.getString(R.string.resend)
                } else if (receiveProgress == -3) {
                    messageStatus.text =
                        mContext.getString(R.string.download_status_withdrawn)
                    deleteMessage.visibility = View.VISIBLE
                    deleteMessage.text =
                        mContext.getString(R.string.recall)
                } else if (receiveProgress == -4) {
                    messageStatus.text =
                        mContext.getString(R.string.download_status_withdrawn_failed)
                    deleteMessage.visibility = View.VISIBLE
                    deleteMessage.text =
                        mContext.getString(R.string.recall)
                } else if (receiveProgress == -5) {
                    messageStatus.text =
                        mContext
                            .getString(R.string.download_status_withdrawn_success)
                }
            }
            // Video rows hide the photo count badge and, further down, show the play icon; the
            // preview comes from the first array entry.
            2 -> {
                deviceName.text =
                    mContext.getString(R.string.send_video_to, messageEntity.device)
                photoCount.visibility = View.GONE

                // Uses the same Base64, UTF-8, URL-decode and JSON array chain as the photo
                // branch, with the same throw on a non-array payload.
                if (messageEntity.data.isNotEmpty()) {
                    val decodedBytes =
                        EncodeUtils.base64Decode(messageEntity.data)

                    val json = EncodeUtils.urlDecode(decodedBytes.decodeToString())
                    Log.d("MessageAdapter", "base64Decode = $json")

                    val data: JsonElement = JsonParser.parseString(json)
                    val asJsonArray = data.asJsonArray
                    if (asJsonArray != null && asJsonArray.size() > 0) {
                        // The preview container and image are shown only when the array has at
                        // least one entry.
                        rlImg.visibility = View.VISIBLE
                        imageView.visibility = View.VISIBLE

                        // The first entry is loaded as a local file path, using the application
                        // context rather than the adapter's context.
                        Glide.with(Utils.getApp())
                            .load(File(asJsonArray[0].asString))
                            .apply(requestOptions)
                            .into(imageView)
                    }
                }

                repeatMessage.visibility = View.GONE
                deleteMessage.visibility = View.GONE
                messageStatus.visibility = View.VISIBLE
                playBtn.visibility = View.VISIBLE
                // Takes the same short path as photos when soft_feature is empty: 100 gives the
                // success text, anything else the sent text, and the action buttons stay hidden.
                if (TextUtils.isEmpty(messageEntity.soft_feature)) {
                    if (messageEntity.receiveProgress == 100) {
                        messageStatus.text =
                            mContext
                                .getString(R.string.download_status_successful)
                    } else {
                        messageStatus
                            .text = mContext
                            .getString(R.string.has_been_sent)
                    }
                    return
                }

                val receiveProgress: Int = messageEntity.receiveProgress
                // Uses the same codes as the photo branch, except that -3 shows the withdrawn text
                // without turning on the recall button.
                if (receiveProgress in 0..99) {
                    messageStatus.text =
                        mContext
                            .getString(R.string.download_status_start)
                } else if (receiveProgress == 100) {
                    messageStatus.text =
                        mContext
                            .getString(R.string.download_status_successful)
                    repeatMessage.visibility = View.VISIBLE
                    repeatMessage.text =
                        mContext.getString(R.string.share)
                    deleteMessage.visibility = View.VISIBLE
                    deleteMessage.text =
                        mContext.getString(R.string.recall)
                } else if (receiveProgress == -1) {
                    messageStatus.text =
                        mContext.getString(R.string.has_been_sent)
                } else if (receiveProgress == -2) {
                    messageStatus.text =
                        mContext.getString(R.string.download_status_fail)
                    repeatMessage.visibility = View.VISIBLE
                    repeatMessage.text =
                        mContext.getString(R.string.resend)
                } else if (receiveProgress == -3) {
                    messageStatus.text =
                        mContext.getString(R.string.download_status_withdrawn)
                } else if (receiveProgress == -4) {
                    messageStatus.text =
                        mContext.getString(R.string.download_status_withdrawn_failed)
                    deleteMessage.visibility = View.VISIBLE
                    deleteMessage.text =
                        mContext.getString(R.string.recall)
                } else if (receiveProgress == -5) {
                    messageStatus.text =
                        mContext.getString(R.string.download_status_withdrawn_success)
                }

            }
            // Bind and unbind notices show only the device text; the preview, description, status,
            // play icon and both buttons are all hidden.
            4 -> {
                deviceName.text =
                    mContext.getString(R.string.success_unbind_device, messageEntity.device)
                tvDes.visibility = View.GONE
                rlImg.visibility = View.GONE
                repeatMessage.visibility = View.GONE
                deleteMessage.visibility = View.GONE
                messageStatus.visibility = View.GONE
                playBtn.visibility = View.GONE
            }
            3 -> {
                deviceName.text =
                    mContext.getString(R.string.success_bind_device, messageEntity.device)
                tvDes.visibility = View.GONE
                rlImg.visibility = View.GONE
                repeatMessage.visibility = View.GONE
                deleteMessage.visibility = View.GONE
                messageStatus.visibility = View.GONE
                playBtn.visibility = View.GONE
            }
        }


    }


}
