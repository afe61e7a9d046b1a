package com.dortafen.cloudframe.http.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An IM user's request to be added to this frame; acceptState '0' = not yet accepted (ImDao). */
@Entity(tableName = "t_im")
class ImAddFriendInfo(@PrimaryKey(autoGenerate = true) var id: Int = 0, var userId: String = "", var acceptState: String = "")
