package com.calmevio.smartphoto.http.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A frame as user/user_device and device/bind send it, a row of the UserDevice table (columns as in
 * UserDeviceDao_Impl) and a list row passed between screens as a Parcelable. isAdmin is "mydevice"
 * or "bounddevice", isAccepted "1" once accepted. mItemType picks the row layout; color_code is not
 * stored.
 */
@Entity
class UserDevice(
    @PrimaryKey var device_id: Int = 0,
    var device_token: String = "",
    var device_fcm_token: String = "",
    var device_name: String = "",
    var device_email: String = "",
    var deviceFlow: Double = 0.0,
    var isAcceptNewUsers: String = "",
    var isAccepted: String = "",
    var isAdmin: String = "",
    var isUnlimitedData: String = "",
    var deviceVideocallType: String = "",
    var deviceVideoCallUsername: String = "",
    var isChecked: Boolean = false
) : MultiItemEntity, Parcelable {
    @Ignore
    var mItemType: Int = 0
    @Ignore
    var color_code: Int = 0

    override fun getItemType(): Int {
        return mItemType
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a null string becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(device_id)
        parcel.writeString(device_token)
        parcel.writeString(device_fcm_token)
        parcel.writeString(device_name)
        parcel.writeString(device_email)
        parcel.writeDouble(deviceFlow)
        parcel.writeString(isAcceptNewUsers)
        parcel.writeString(isAccepted)
        parcel.writeString(isAdmin)
        parcel.writeString(isUnlimitedData)
        parcel.writeString(deviceVideocallType)
        parcel.writeString(deviceVideoCallUsername)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDevice> {
        override fun createFromParcel(parcel: Parcel): UserDevice {
            return UserDevice(parcel)
        }

        override fun newArray(size: Int): Array<UserDevice?> {
            return arrayOfNulls(size)
        }
    }
}
