/*
 * Carries one string message and defines the fixed message strings for profile updates, logout and
 * device or device-user refreshes.
 */
package com.calmevio.smartphoto.common

class MessageEvent(val message: String) {
    companion object {
        const val UPDATE_NAME = "update.name"
        const val UPDATE_AVA = "update.ava"
        const val UPDATE_EMAIL = "update.email"
        const val LOG_OUT = "log.out" // 登出
        const val REFRESH_DEVICES = "refresh.devices" // 刷新设备
        const val REFRESH_DEVICE_USER = "refresh.deviceUser" // 刷新设备用户列表，比如增加用户、删除用户

    }
}
