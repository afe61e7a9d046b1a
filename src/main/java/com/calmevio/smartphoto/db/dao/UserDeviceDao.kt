/*
 * Gives Room access to the UserDevice table, with LiveData lists filtered by the checked, accepted
 * or auth flags, plus plain insert, update and delete.
 */
package com.calmevio.smartphoto.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.calmevio.smartphoto.http.entity.UserDevice

@Dao
interface UserDeviceDao{

    @Query("SELECT * FROM UserDevice where checked=1")
    fun queryCheckedDevices():LiveData<MutableList<UserDevice>>

    @Query("SELECT * FROM UserDevice where accepted=1")
    fun queryAcceptedDevices():LiveData<MutableList<UserDevice>>

    @Query("SELECT * FROM UserDevice where sn=:device_id")
    fun queryDevice(device_id:Int):UserDevice

    @Query("SELECT * FROM UserDevice")
    fun queryAllDevice():LiveData<MutableList<UserDevice>>

    /**
     * Together with queryOtherDevices, this splits devices on auth=3; in SQL, a NULL auth matches
     * neither query.
     */
    @Query("SELECT * FROM UserDevice where auth=3")
    fun queryMyDevices():LiveData<MutableList<UserDevice>>

    @Query("SELECT * FROM UserDevice where auth!=3")
    fun queryOtherDevices():LiveData<MutableList<UserDevice>>

    /**
     * There is no conflict strategy, so Room aborts when the primary key already exists; change
     * existing rows with update instead.
     */
    @Insert
    fun insert(vararg device: UserDevice)

    @Insert
    fun insert(devices:List<UserDevice>)

    @Update
    fun update(vararg device: UserDevice)

    @Delete
    fun delete(vararg device: UserDevice)

    @Query("DELETE FROM UserDevice")
    fun deleteAll()

}
