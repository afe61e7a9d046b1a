package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Stand-in for the picker library's (Matisse, app's modified copy) media item: one MediaStore row. */
public class Item {
    public final Uri uri;
    public final long duration;
    private final int[] location = new int[2];

    Item(Uri uri, long duration) {
        this.uri = uri;
        this.duration = duration;
    }

    /** The row at the cursor of a query on the collection albumUri. */
    public static Item valueOf(Uri albumUri, Cursor cursor) {
        int d = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
        return new Item(ContentUris.withAppendedId(albumUri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))),
                d < 0 ? 0 : cursor.getLong(d));
    }

    /** Where the item's cell was on screen when it was last tapped. */
    public int[] getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Item && uri.equals(((Item) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
