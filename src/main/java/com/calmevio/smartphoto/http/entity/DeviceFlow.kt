/*
 * Pairs a numeric flow value with a redirect string.
 */
package com.calmevio.smartphoto.http.entity

data class DeviceFlow (
    val flow : Double,
    val redirect : String
)
