/*
 * Binds a list of MultipleItem entries to a RecyclerView using a single row layout: the
 * constructor registers item type 0 against that layout, and convert fills the row's four text
 * views from the item's title, content, desc and ext, tinting the ext text.
 */
package com.calmevio.cloudframe.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.entity.MultipleItem

class DeviceManageAdapter(data: List<MultipleItem>) :
    BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(data) {

    companion object {
        const val TEXTST_TEXTSB_TEXTET_TEXTEB = 0
    }

    init {
        addItemType(TEXTST_TEXTSB_TEXTET_TEXTEB, R.layout.item_textst_textsb_textet_texteb)
    }

    /**
     * A null item leaves the recycled row showing whatever text it held before, since nothing is
     * set for it.
     */
    override fun convert(helper: BaseViewHolder, item: MultipleItem?) {
        // Only view type 0 is handled; a row of any other type is left unbound.
        when (helper.itemViewType) {
            TEXTST_TEXTSB_TEXTET_TEXTEB -> {
                item?.let {
                    helper.setText(R.id.tv_title_item_textst_textsb_textet_texteb, it.title)
                        .setText(R.id.tv_content_item_textst_textsb_textet_texteb, it.content)
                        .setText(R.id.tv_desc_item_textst_textsb_textet_texteb, it.desc)
                        .setText(R.id.tv_ext_item_textst_textsb_textet_texteb, it.ext)
                        .setTextColor(
                            R.id.tv_ext_item_textst_textsb_textet_texteb,
                            ContextCompat.getColor(mContext, com.zhihu.matisse.R.color.main_hue)
                        )
                }
            }
        }
    }
}
