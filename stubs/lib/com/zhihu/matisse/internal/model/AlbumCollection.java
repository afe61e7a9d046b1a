package com.zhihu.matisse.internal.model;

import android.database.Cursor;

/** Stand-in for the picker library's (Matisse, app's modified copy) album list: only its callback type is used. */
public class AlbumCollection {
    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }
}
