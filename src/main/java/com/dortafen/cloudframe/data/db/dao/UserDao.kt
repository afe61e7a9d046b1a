/*
 * Room data-access interface for the t_user table, with lookups by id, an admin lookup and
 * observable LiveData lists.
 */
package com.dortafen.cloudframe.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserDao {

    /**
     * Conflicting keys are skipped here but replaced by the list overload.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg user: User)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(users: List<User>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg user: User)

    @Delete
    fun delete(vararg user: User)

    /**
     * Nullable result: null when no row has this id.
     */
    @Query("select * from t_user where id=:id")
    fun queryId(id: Int): User?
    @Query("select * from t_user where 1=1 and isAdmin='1'")
    fun queryIsAdmin(): User?
    @Query("select * from t_user where accept = '0'")
    fun queryAccepted(): LiveData<List<User>>

    @Query("DELETE from t_user where id=:id")
    fun deleteId(id: Int)

    @Query("select * from t_user")
    fun queryAll(): LiveData<List<User>>

    @Query("DELETE FROM t_user")
    fun deleteAll()
}
