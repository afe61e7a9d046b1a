/*
 * Keeps the generic type MutableList<UserDevice> so Gson can parse device arrays.
 */
package com.calmevio.smartphoto.ui

import com.google.gson.reflect.TypeToken
import com.calmevio.smartphoto.http.entity.UserDevice

class UserDeviceListType : TypeToken<MutableList<UserDevice>>()
