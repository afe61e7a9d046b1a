/*
 * Holds a registered user's id, account number, name, email and profile image URL, with zero or
 * empty defaults.
 */
package com.calmevio.smartphoto.http.entity

data class UserRegister(var user_id: Int = 0,
                        var user_account: Int = 0,
                        var user_name: String="",
                        var userEmail: String="",
                        var profileImageUrl: String=""
            )
