/*
 * Room data-access interface for the t_im_callinfo table of ImCallInfo rows, with single and bulk
 * writes, lookups by userId and observable LiveData queries.
 */
package com.dortafen.cloudframe.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dortafen.cloudframe.http.entity.ImCallInfo

@Dao
interface ImCallInfoDao {

    /**
     * Rows whose key already exists are skipped here, whereas the list overload below overwrites
     * them.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg user: ImCallInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(users: List<ImCallInfo>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg user: ImCallInfo)

    @Delete
    fun delete(vararg user: ImCallInfo)

    @Query("select * from t_im_callinfo where userId=:id")
    fun queryId(id: String): ImCallInfo
    /**
     * Matches rows whose accept column holds '0'; the LiveData re-emits after each table change.
     */
    @Query("select * from t_im_callinfo where accept = '0'")
    fun queryAccepted(): LiveData<List<ImCallInfo>>

    @Query("DELETE from t_im_callinfo where userId=:id")
    fun deleteId(id: Int)

    @Query("select * from t_im_callinfo")
    fun queryAll(): LiveData<List<ImCallInfo>>

    @Query("DELETE FROM t_im_callinfo")
    fun deleteAll()
}
