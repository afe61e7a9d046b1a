package com.zhihu.matisse.internal.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the picker library's (Matisse, app's modified copy) grid spacing: equal gaps between
 * the cells of spanCount columns, the edges too when includeEdge; with hasHeader the first row is a
 * full-width header without gaps.
 */
public class MediaGridInset extends RecyclerView.ItemDecoration {
    private final int mSpanCount, mSpacing;
    private final boolean mIncludeEdge, mHasHeader;

    public MediaGridInset(int spanCount, int spacing, boolean includeEdge, boolean hasHeader) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
        mHasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - (mHasHeader ? 1 : 0);
        if (position < 0) return;
        int column = position % mSpanCount;
        if (mIncludeEdge) {
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) outRect.top = mSpacing;
            outRect.bottom = mSpacing;
        } else {
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            if (position >= mSpanCount) outRect.top = mSpacing;
        }
    }
}
