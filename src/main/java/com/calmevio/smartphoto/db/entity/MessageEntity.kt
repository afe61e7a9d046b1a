/*
 * Maps the t_message table; an id of 0 lets Room generate the key on insert.
 */
package com.calmevio.smartphoto.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "t_message")
class MessageEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long,
    var tag: Int,
    var milliseconds: Long,
    var device: String,
    var description: String,
    var data: String)
