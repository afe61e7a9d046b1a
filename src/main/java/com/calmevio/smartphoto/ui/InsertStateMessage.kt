/*
 * Saves a state message through the shared database's message DAO.
 */
package com.calmevio.smartphoto.ui

import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity

fun SendPhotosActivity.insertStateMessage(msg: StateMessageEntity) {
    MyDatabase.getDataBase().messageDao.insert(msg)
}
