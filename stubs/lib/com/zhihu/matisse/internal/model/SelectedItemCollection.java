package com.zhihu.matisse.internal.model;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the picker library's (Matisse, app's modified copy) selection: the chosen items in the order chosen. */
public class SelectedItemCollection {
    private final List<Item> mItems = new ArrayList<>();

    public void add(Item item) {
        mItems.add(item);
    }

    public void remove(Item item) {
        mItems.remove(item);
    }

    public void clear() {
        mItems.clear();
    }

    public boolean isSelected(Item item) {
        return mItems.contains(item);
    }

    /** 1-based position in the selection, 0 if not chosen. */
    public int checkedNumOf(Item item) {
        return mItems.indexOf(item) + 1;
    }

    public int count() {
        return mItems.size();
    }

    public List<Item> asList() {
        return mItems;
    }
}
