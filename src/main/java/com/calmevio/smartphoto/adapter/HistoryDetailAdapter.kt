/*
 * Shows a list of image address strings, one per row, loading each into the row's iv_image through
 * Glide with no placeholder or error image.
 */
package com.calmevio.smartphoto.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevio.smartphoto.R

class HistoryDetailAdapter(layoutResId: Int, data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, url: String) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)

        Glide.with(mContext).load(url).into(ivImage);

    }
}
