/*
 * Binds a settings-style list of MultipleItem rows to one of three layouts, chosen by each item's
 * type: title only, title with content text, or an icon row. init pairs each type constant with
 * its layout. convert then switches on the row's view type and fills the matching views.
 */
package com.calmevio.smartphoto.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.ui.SettingWithImgBaseLayout

class AccountAdapter(data: MutableList<MultipleItem>) :
    BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(data) {

    companion object {
        const val TEXTSC = 0
        const val TEXTSC_TEXTEC = 1
        const val TEXTST_TEXTSB_RIGHT_ARRAY_AVAT = 2
    }

    init {
        addItemType(TEXTSC, R.layout.item_textsc)
        addItemType(TEXTSC_TEXTEC, R.layout.item_textsc_textec)
        addItemType(TEXTST_TEXTSB_RIGHT_ARRAY_AVAT,R.layout.item_textsc_right_array)
    }

    override fun convert(helper: BaseViewHolder, item: MultipleItem?) {
        when (helper.itemViewType) {
            TEXTSC -> {
                item?.let {
                    helper.setText(R.id.tv_title_item_textsc, item.title)

                }

            }
            TEXTSC_TEXTEC -> {
                item?.let {
                    helper.setText(R.id.tv_title_item_textsc_textec,item.title)
                        .setText(R.id.tv_content_item_textsc_textec,item.content)
                }
            }

            TEXTST_TEXTSB_RIGHT_ARRAY_AVAT -> {
                item?.let {
                    // The icon row is a SettingWithImgBaseLayout. The item's contentId goes to it
                    // as the left icon along with the title, and the content text is not used.
                    val iconRow = helper.getView<SettingWithImgBaseLayout>(R.id.tv_title_item_seekbar)
                    iconRow.setLeftIconAndContent(item.contentId,item.title)

                }
            }
        }
    }
}
