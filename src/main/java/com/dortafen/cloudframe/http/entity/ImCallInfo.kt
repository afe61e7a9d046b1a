package com.dortafen.cloudframe.http.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A call request of an IM user to this frame; accept '0' = not yet accepted (ImCallInfoDao). */
@Entity(tableName = "t_im_callinfo")
class ImCallInfo(@PrimaryKey var userId: String = "", var accept: String = "")
