package com.dortafen.cloudframe.data.db.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A user bound to this frame; isAdmin '1' = its admin, accept '0' = not yet accepted (UserDao). */
@Entity(tableName = "t_user")
class User(@PrimaryKey var id: Int = 0, var isAdmin: String = "", var accept: String = "")
