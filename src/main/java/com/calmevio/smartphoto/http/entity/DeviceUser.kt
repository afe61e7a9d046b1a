package com.calmevio.smartphoto.http.entity

/**
 * device/device_user: the frame's users and whether it takes new ones ("1" yes, "2" no). A user's
 * isAccepted is "1" when accepted and "2" while waiting; names may arrive URL-encoded.
 */
data class DeviceUser(
    val isAcceptNewUsers: String = "",
    val users: List<User> = listOf()
) {
    data class User(
        val id: Int = 0,
        val account: Int = 0,
        val name: String = "",
        val remarkname: String = "",
        val avatar: String = "",
        val isAdmin: String = "",
        val isAccepted: String = ""
    )
}
