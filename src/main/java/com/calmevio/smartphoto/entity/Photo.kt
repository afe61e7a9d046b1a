package com.calmevio.smartphoto.entity

/** One tile of the send-photos grid: local path (empty for the add tile), caption, and the name the file gets when compressed. */
class Photo(val data: String = "", var description: String = "", var name: String = "")
