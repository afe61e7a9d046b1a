package com.calmevio.smartphoto.ui

import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity

/**
 * Must be called from a coroutine.
 */
suspend fun insertMessage(message: StateMessageEntity) {
    MyDatabase.dataBase.messageDao.insert(message)
}
