/*
 * Saves the accepted device at position back to the database, then refreshes its adapter on the
 * main dispatcher of the given scope.
 */
package com.calmevio.smartphoto.ui

import com.calmevio.smartphoto.db.MyDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SendPhotosActivity.updateAcceptedDevice(scope: CoroutineScope, position: Int) {
    // position must be a valid index into mAcceptedDevices.
    MyDatabase.getDataBase().userDeviceDao.update(mAcceptedDevices[position])
    scope.launch(Dispatchers.Main) {
        mAcceptedDeviceAdapter.notifyDataSetChanged()
    }
}
