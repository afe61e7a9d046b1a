/*
 * Lists a user's devices in three row styles picked by each UserDevice's type: the user's own
 * device, another device, and one waiting for confirmation. Before binding, an empty device name
 * is replaced with a default. The first two styles show the name, the token in brackets, edit,
 * delete and status icons, and turn the call buttons on or off from call data. Their taps are
 * registered as child clicks for the caller to tell apart by view id.
 */
package com.calmevio.smartphoto.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.http.entity.UserDevice

class UserDeviceAdapter(data: MutableList<UserDevice>) :
    BaseMultiItemQuickAdapter<UserDevice, BaseViewHolder>(data) {
    /**
     * These are the values each UserDevice reports as its item type; init pairs each one with a
     * layout.
     */
    companion object {
        const val MY_DEVICE = 0
        const val OTHER_DEVICE = 1
        const val WAITING_FOR_CONFIRMATION = 2
    }

    init {
        addItemType(MY_DEVICE, R.layout.item_textsts_textsts_textsb_imageec_imageec)
        addItemType(OTHER_DEVICE, R.layout.item_textsc_textsc_imageec_imageec)
        addItemType(WAITING_FOR_CONFIRMATION, R.layout.item_textsc_textsc)
    }

    /**
     * A null device skips both the name default and every branch.
     */
    override fun convert(helper: BaseViewHolder, device: UserDevice?) {
        device?.let {
            // Only the exact empty string is replaced. The new name is written into the item
            // object itself, so it stays in the list data for later binds.
            if (device.device_name == "") {
                device.device_name = "VPhoto"
            }
        }

        when (helper.itemViewType) {
            MY_DEVICE -> {
                device?.let {
                    // Own devices show both call buttons whenever a video-call username is
                    // present, without the call-type check used for other devices.
                    if (TextUtils.isEmpty(device.deviceVideoCallUsername)) {
                        helper.setVisible(R.id.iv_voice_call, false)
                        helper.setVisible(R.id.iv_video_call, false)
                    } else {
                        helper.setVisible(R.id.iv_voice_call, true)
                        helper.setVisible(R.id.iv_video_call, true)
                    }

                    // The token is wrapped in brackets, so a token of abc reads "(abc)", and
                    // own-device rows also show the email. Five child clicks are registered: the
                    // status icon, both call buttons, edit and delete. The call buttons are
                    // registered even while hidden.
                    helper.setText(
                        R.id.tv_title_item_textsts_textsts_textsb_imageec_imageec,
                        device.device_name
                    )
                        .setText(
                            R.id.tv_content_item_textsts_textsts_textsb_imageec_imageec,
                            "(" + device.device_token + ")"
                        )
                        .setText(
                            R.id.tv_desc_item_textsts_textsts_textsb_imageec_imageec,
                            device.device_email
                        )
                        .setImageResource(
                            R.id.iv_title_item_textsts_textsts_textsb_imageec_imageec,
                            R.drawable.ic_edit_black
                        )
                        .setImageResource(
                            R.id.iv_content_item_textsts_textsts_textsb_imageec_imageec,
                            R.drawable.ic_delete_black
                        )
                        .setImageResource(
                            R.id.iv_title_item_textsc_textsc_imageec_qr,
                            R.drawable.user_online
                        )
                        .addOnClickListener(R.id.iv_title_item_textsc_textsc_imageec_qr)
                        .addOnClickListener(R.id.iv_voice_call)
                        .addOnClickListener(R.id.iv_video_call)
                        .addOnClickListener(R.id.iv_title_item_textsts_textsts_textsb_imageec_imageec)
                        .addOnClickListener(R.id.iv_content_item_textsts_textsts_textsb_imageec_imageec)
                }

            }
            OTHER_DEVICE -> {
                device?.let {

                    // Other devices need all three conditions: a non-empty call type, a type other
                    // than "no", and a non-empty username. For example, type "no" with username
                    // "abc" hides both buttons.
                    if (!TextUtils.isEmpty(device.deviceVideocallType) && device.deviceVideocallType != "no"
                        && !TextUtils.isEmpty(device.deviceVideoCallUsername)
                    ) {
                        helper.setVisible(R.id.iv_voice_call, true)
                        helper.setVisible(R.id.iv_video_call, true)
                    } else {
                        helper.setVisible(R.id.iv_voice_call, false)
                        helper.setVisible(R.id.iv_video_call, false)
                    }
                    // The bindings match own-device rows but use this layout's view ids and leave
                    // out the email line; the status icon id is the same in both layouts.
                    helper.setText(
                        R.id.tv_title_item_textsc_textsc_imageec_imageec,
                        device.device_name
                    )
                        .setText(
                            R.id.tv_content_item_textsc_textsc_imageec_imageec,
                            "(" + device.device_token + ")"
                        )
                        .setImageResource(
                            R.id.iv_title_item_textsc_textsc_imageec_imageec,
                            R.drawable.ic_edit_black
                        )
                        .setImageResource(
                            R.id.iv_content_item_textsc_textsc_imageec_imageec,
                            R.drawable.ic_delete_black
                        )
                        .setImageResource(
                            R.id.iv_title_item_textsc_textsc_imageec_qr,
                            R.drawable.user_online
                        )
                        .addOnClickListener(R.id.iv_title_item_textsc_textsc_imageec_qr)
                        .addOnClickListener(R.id.iv_voice_call)
                        .addOnClickListener(R.id.iv_video_call)
                        .addOnClickListener(R.id.iv_title_item_textsc_textsc_imageec_imageec)
                        .addOnClickListener(R.id.iv_content_item_textsc_textsc_imageec_imageec)
                }
            }
            // Waiting rows register no clicks and show only the name plus the
            // waiting_for_confirmation text in brackets.
            WAITING_FOR_CONFIRMATION -> {
                device?.let {
                    helper.setText(R.id.tv_title_item_textsc_textsc, device.device_name)
                        .setText(
                            R.id.tv_content_item_textsc_textsc,
                            "(" + mContext.getString(R.string.waiting_for_confirmation) + ")"
                        )
                }
            }
        }

    }
}
