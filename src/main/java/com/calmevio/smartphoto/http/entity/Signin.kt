package com.calmevio.smartphoto.http.entity

/**
 * The "data" of user/userRegisterByUuid and user/signinByUuid. user_nickname arrives URL-encoded.
 */
data class Signin(var user_id: Int = 0,
                  var user_account: Int = 0,
                  var userEmail: String = "",
                  var user_name: String = "",
                  var user_nickname: String = "",
                  var user_system_token: String = "",
                  var access_token: String = "",
                  var userVideocallType: String = "",
                  var userVideoCallUsername: String = "",
                  var userVideoCallPassword: String = ""
)
