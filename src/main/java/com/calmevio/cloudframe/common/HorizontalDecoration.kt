/*
 * Separates the rows of a vertical list with a 1-pixel strip. getItemOffsets reserves one pixel
 * below each item. onDraw, which runs before the items draw, paints that pixel in the given
 * colour.
 */
package com.calmevio.cloudframe.common

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A 1 px line of the given colour under every row of a vertical list.
 */
class HorizontalDecoration(color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 1)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The strip runs across the list's padded width, from child.bottom to child.bottom +
            // 1, which is the pixel reserved in getItemOffsets.
            c.drawRect(parent.paddingLeft.toFloat(), child.bottom.toFloat(),
                (parent.width - parent.paddingRight).toFloat(), child.bottom + 1f, paint)
        }
    }
}
