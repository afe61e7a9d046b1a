/*
 * Parses a successful HTTP response's JSON device list, URL-decodes each device name in place,
 * then replaces the stored device table with that list on a background coroutine.
 */
package com.calmevio.smartphoto.ui

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.entity.UserDevice
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserDeviceObserver  : HttpObserver() {

    override fun onSuccess(data: String) {
        val list =
            Gson().fromJson<List<UserDevice>>(data, object : TypeToken<List<UserDevice>>() {}.type)

        // Device names arrive URL-encoded
        for (device in list) {
            try {
                // The decoded name overwrites the parsed object's field, so the database later
                // receives decoded names; "+" becomes a space.
                device.device_name = URLDecoder.decode(device.device_name, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        GlobalScope.launch {
            // Clearing before inserting makes the table hold only this response's devices.
            MyDatabase.dataBase.userDeviceDao.deleteAll()
            MyDatabase.dataBase.userDeviceDao.insert(list)
        }
    }
}
