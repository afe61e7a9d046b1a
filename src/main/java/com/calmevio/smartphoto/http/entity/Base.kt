/*
 * Wraps a response payload of type T with an integer status.
 */
package com.calmevio.smartphoto.http.entity

data class Base<T> (
    val status : Int,
    val data : T
)
