/*
 * A horizontal row built in code: a square icon and, after a gap, its text, both set together by
 * setLeftIconAndContent.
 */
package com.calmevio.smartphoto.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A settings row: an icon on the left followed by its text.
 */
class SettingWithImgBaseLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val icon = ImageView(context)
    private val content = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        // This converts 24 dp to pixels: at density 2.0 the icon is 48 px square and the text
        // starts 24 px after it.
        val size = (24 * resources.displayMetrics.density).toInt()
        addView(icon, LayoutParams(size, size))
        addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = size / 2 })
    }

    fun setLeftIconAndContent(iconRes: Int, text: String) {
        icon.setImageResource(iconRes)
        content.text = text
    }
}
