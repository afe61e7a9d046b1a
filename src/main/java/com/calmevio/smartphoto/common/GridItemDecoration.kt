/*
 * Gives every grid cell a margin of space / 2 on each side, so neighbouring cells sit about space
 * pixels apart. It then paints each cell's rectangle, grown by that margin, in the given colour
 * before the cells draw, which fills the gaps.
 */
package com.calmevio.smartphoto.common

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Grid spacing: `space` px between cells, painted in `color`. */
class GridItemDecoration(color: Int, private val space: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // This uses integer division. For example, space 5 gives 2 per side, so the gap between
        // two cells is 4 px, not 5.
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            c.drawRect((v.left - space / 2).toFloat(), (v.top - space / 2).toFloat(), (v.right + space / 2).toFloat(), (v.bottom + space / 2).toFloat(), paint)
        }
    }
}
