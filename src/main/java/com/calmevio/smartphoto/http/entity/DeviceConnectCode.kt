/*
 * Holds a temporary device token and connection code, both empty by default.
 */
package com.calmevio.smartphoto.http.entity

data class DeviceConnectCode(var deviceTokenTemp: String = "",
                             var deviceConnectionCode: String = "")
