/*
 * Holds a message and a current status string, both empty by default.
 */
package com.calmevio.smartphoto.http.entity

data class DeviceStatus (var message : String = "",
                         var nowstatus : String = ""
)
