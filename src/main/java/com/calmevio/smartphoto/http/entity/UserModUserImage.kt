/*
 * Holds a server message and a profile image URL, both defaulting to empty.
 */
package com.calmevio.smartphoto.http.entity

data class UserModUserImage(var message: String="",
                            var profileImageUrl: String=""
)
