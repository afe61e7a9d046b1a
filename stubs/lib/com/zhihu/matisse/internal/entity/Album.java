package com.zhihu.matisse.internal.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the picker library's (Matisse, app's modified copy) album: the MediaStore collection a grid lists. */
public class Album implements Parcelable {
    /**
     * Only the collection URI is kept and parcelled, unlike Matisse's Album, which also carries an
     * id, cover, name and item count.
     */
    public final Uri uri;

    public Album(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
