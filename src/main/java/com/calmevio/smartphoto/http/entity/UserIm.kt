/*
 * Holds one user's id and video-call account fields as a list item for a multi-type adapter, and
 * as a Parcelable so it can travel in an Intent or Bundle. The parcel constructor reads fields in
 * the same order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor. equals and hashCode look at the user id alone.
 */
package com.calmevio.smartphoto.http.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

class UserIm :MultiItemEntity,Parcelable{
    public var user_id = 0
    public var user_videocall_password: String = ""
    public var user_videocall_username: String = ""
    public var user_videocall_type: String = ""
    /**
     * Item type reported to the adapter. It is not written to the parcel, so a copy rebuilt from a
     * parcel comes back with 0.
     */
    var mItemType: Int = 0

    constructor(
        user_id: Int = 0,
        user_videocall_password: String = "",
        user_videocall_username: String = "",
        user_videocall_type: String = "",
    ) {
        this.user_id = user_id
        this.user_videocall_password = user_videocall_password
        this.user_videocall_username = user_videocall_username
        this.user_videocall_type = user_videocall_type
    }

    override fun getItemType(): Int {
        return mItemType
    }

    /**
     * Reads an int and then three strings, in writeToParcel's order. A null string becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "" ) {
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(user_id)
        parcel.writeString(user_videocall_password)
        parcel.writeString(user_videocall_username)
        parcel.writeString(user_videocall_type)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UserIm
        // Two entries with the same user_id are equal even if their video-call fields differ.
        if (user_id != other.user_id) return false
        return true
    }

    override fun hashCode(): Int {
        return user_id
    }

    fun UserDevice() {

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserIm> {
        override fun createFromParcel(parcel: Parcel): UserIm {
            return UserIm(parcel)
        }

        override fun newArray(size: Int): Array<UserIm?> {
            return arrayOfNulls(size)
        }
    }


}
