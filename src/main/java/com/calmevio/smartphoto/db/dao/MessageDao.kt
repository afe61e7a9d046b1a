/*
 * Reads and writes upload-state rows in t_upload_state_message through Room. It offers whole-table
 * reads, a LiveData read, a progress update keyed by zip name and device, and inserts that replace
 * on conflict.
 */
package com.calmevio.smartphoto.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.calmevio.smartphoto.db.entity.StateMessageEntity

@Dao
interface MessageDao {

    @Query("DELETE FROM t_upload_state_message")
    fun deleteAll()

    //更新消息进度和状态,同时更新发送时间
    @Query("UPDATE t_upload_state_message SET receive_progress=:progress,send_time=:sendTime WHERE zip_name=:zipName AND device_sn=:receiveId")
    fun updateMessageState(zipName:String,progress:Int,sendTime:String,receiveId:String)

    @Query("SELECT * FROM t_upload_state_message")
    fun queryAll(): MutableList<StateMessageEntity>

    /**
     * Room re-runs this query and emits a new list whenever the table changes.
     */
    @Query("SELECT * FROM t_upload_state_message")
    fun observeAll():LiveData<MutableList<StateMessageEntity>>

    @Query("SELECT * FROM t_upload_state_message where zip_name=:uploadId")
    fun queryByUploadId(uploadId:Long): MutableList<StateMessageEntity>

    /**
     * A row whose id already exists is replaced, so refetched rows and progress updates overwrite it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg message: StateMessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(messages: List<StateMessageEntity>)

    @Delete
    fun deleteSingle(message: StateMessageEntity)
}
