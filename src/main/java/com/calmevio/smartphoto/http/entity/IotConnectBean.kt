package com.calmevio.smartphoto.http.entity

/**
 * data of iot/registDevice: the URL-encoded IoT hub connection string (empty when there is none).
 */
data class IotConnectBean(val fcm_token: String = "")
