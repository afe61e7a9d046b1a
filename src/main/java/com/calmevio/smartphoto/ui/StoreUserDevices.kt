/*
 * Replaces the stored devices by clearing the device table and then inserting the given list, so
 * only the new list remains.
 */
package com.calmevio.smartphoto.ui

import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.http.entity.UserDevice

fun SendPhotosActivity.storeUserDevices(userDevices: List<UserDevice>) {
    MyDatabase.getDataBase().userDeviceDao.deleteAll()
    MyDatabase.getDataBase().userDeviceDao.insert(userDevices)
}
