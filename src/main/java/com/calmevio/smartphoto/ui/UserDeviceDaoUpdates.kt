package com.calmevio.smartphoto.ui

import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.dao.UserDeviceDao
import com.calmevio.smartphoto.http.entity.UserDevice

/*
 * The check-state writes the send screens make on UserDeviceDao. They stand beside the DAO because
 * its checked-in UserDeviceDao_Impl implements only the members it has. The table holds the devices
 * of one user (the file is named from the account), so userId picks nothing more.
 */

// Stores the device's colour code as its isChecked value: nonzero reads back as checked.
fun UserDeviceDao.setChecked(colorCode: Int, userId: Int, deviceId: Int) = updateChecked(colorCode, userId, deviceId)

fun UserDeviceDao.updateChecked(checked: Int, userId: Int, deviceId: Int) =
    execUserDevice("UPDATE UserDevice SET isChecked = ? WHERE device_id = ?", checked, deviceId)

// Sets every device but this one.
fun UserDeviceDao.updateOthersChecked(checked: Int, userId: Int, deviceId: Int) =
    execUserDevice("UPDATE UserDevice SET isChecked = ? WHERE device_id != ?", checked, deviceId)

fun UserDeviceDao.updateDevice(device: UserDevice) = update(device)

// In a transaction of the database, so its LiveData queries see the change.
private fun execUserDevice(sql: String, vararg args: Int) {
    val db = MyDatabase.dataBase
    db.runInTransaction(Runnable {
        db.compileStatement(sql).use { statement ->
            args.forEachIndexed { i, arg -> statement.bindLong(i + 1, arg.toLong()) }
            statement.executeUpdateDelete()
        }
    })
}
