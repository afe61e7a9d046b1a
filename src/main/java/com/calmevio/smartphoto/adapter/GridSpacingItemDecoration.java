package com.calmevio.smartphoto.adapter;

import com.zhihu.matisse.internal.ui.widget.MediaGridInset;

/** Equal gaps between the cells of a grid of spanCount columns (the picker's spacing, without a header). */
public class GridSpacingItemDecoration extends MediaGridInset {
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing, includeEdge, false);
    }
}
