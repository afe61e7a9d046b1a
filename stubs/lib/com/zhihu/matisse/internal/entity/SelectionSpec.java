package com.zhihu.matisse.internal.entity;

/** Stand-in for the picker library's (Matisse, app's modified copy) selection rules of the grid shown; 1 = single choice. */
public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();
    public int maxSelectable = 1;

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }
}
