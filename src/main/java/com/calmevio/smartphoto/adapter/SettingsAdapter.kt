/*
 * Binds settings rows of MultipleItem to two layouts by item type: title only, or title with
 * content text. It uses the same layouts and view ids as the first two types of the account list.
 */
package com.calmevio.smartphoto.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.entity.MultipleItem

class SettingsAdapter(data: MutableList<MultipleItem>) :
    BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(data) {

    /**
     * These values are the item types each MultipleItem must report so the matching layout is
     * picked.
     */
    companion object {
        const val TEXTSC = 0
        const val TEXTSC_TEXTEC = 1
    }

    init {
        addItemType(TEXTSC, R.layout.item_textsc)
        addItemType(TEXTSC_TEXTEC, R.layout.item_textsc_textec)
    }

    /**
     * A null item skips binding for either type.
     */
    override fun convert(helper: BaseViewHolder, item: MultipleItem?) {
        when (helper.itemViewType) {
            TEXTSC -> {
                item?.let {
                    helper.setText(R.id.tv_title_item_textsc, item.title)
                }

            }
            TEXTSC_TEXTEC -> {
                item?.let {
                    helper.setText(R.id.tv_title_item_textsc_textec, item.title)
                        .setText(R.id.tv_content_item_textsc_textec, item.content)
                }
            }
        }
    }
}
