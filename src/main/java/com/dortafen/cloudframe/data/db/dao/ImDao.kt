/*
 * Room data-access interface for the t_im table of ImAddFriendInfo rows, with the same write and
 * query set but filtering on acceptState.
 */
package com.dortafen.cloudframe.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dortafen.cloudframe.http.entity.ImAddFriendInfo

@Dao
interface ImDao {

    /**
     * An existing key makes this insert skip the row; the list overload replaces it instead.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg user: ImAddFriendInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(users: List<ImAddFriendInfo>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg user: ImAddFriendInfo)

    @Delete
    fun delete(vararg user: ImAddFriendInfo)

    @Query("select * from t_im where userId=:id")
    fun queryId(id: String): ImAddFriendInfo
    @Query("select * from t_im where acceptState = '0'")
    fun queryAccepted(): LiveData<List<ImAddFriendInfo>>

    /**
     * Removes every row with this userId; the Int overload below deletes by the id column instead.
     */
    @Query("DELETE from t_im where userId=:id")
    fun deleteId(id: String)
    @Query("DELETE from t_im where id=:id")
    fun deleteId(id: Int)

    /**
     * Observers get a fresh list after each t_im change.
     */
    @Query("select * from t_im")
    fun queryAll(): LiveData<List<ImAddFriendInfo>>

    @Query("DELETE FROM t_im")
    fun deleteAll()
}
