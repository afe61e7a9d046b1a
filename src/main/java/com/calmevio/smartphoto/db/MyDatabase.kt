/*
 * Defines the app's Room database with two entity tables and a migration from version 1 to 2.
 * getDataBase builds a single instance lazily and keeps it for the process. The file name is taken
 * from User.account on the first call and stays in use afterwards. Queries are allowed on the main
 * thread.
 */
package com.calmevio.smartphoto.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.blankj.utilcode.util.Utils
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.dao.MessageDao
import com.calmevio.smartphoto.db.dao.UserDeviceDao
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.http.entity.UserDevice

@Database(
    entities = [UserDevice::class, StateMessageEntity::class],
    version = 2, exportSchema = false
)
abstract class MyDatabase : RoomDatabase() {
    abstract fun getMessageDao(): MessageDao
    abstract fun getUserDeviceDao(): UserDeviceDao
    /**
     * JvmName keeps this getter from compiling to getMessageDao, which would clash with the
     * abstract method of the same name.
     */
    val messageDao @JvmName("messageDao") get() = getMessageDao()
    val userDeviceDao @JvmName("userDeviceDao") get() = getUserDeviceDao()
    companion object{
        // Volatile makes the assigned instance visible to other threads, which the unlocked first
        // check relies on.
        @Volatile
        private var instance :MyDatabase?=null
        val dataBase @JvmName("dataBase") get() = getDataBase()
        fun getDataBase():MyDatabase{
            if(instance ==null){
                synchronized(this){
                    // Checked again under the lock so two threads that both saw null do not each
                    // build a database.
                    if (instance == null) instance = Room.databaseBuilder(
                        Utils.getApp(),
                        MyDatabase::class.java,
                        "${User.account}-db"
                    )
                        .addMigrations(MIGRATION_1_2) // 添加版本升级策略
                        .allowMainThreadQueries()
                        .build()
                }
            }
            return instance!!
        }

        // 添加版本升级策略
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Columns and types must match StateMessageEntity, since Room checks the table
                // against the entity when the database opens after migration.
                database.execSQL("CREATE TABLE 'state_messages' ('id' INTEGER not null, " +
                        "'tag' INTEGER not null, 'milliseconds' INTEGER not null," +
                        " 'zipName' TEXT not null, 'sendTime' TEXT not null," +
                        " 'receiveProgress' INTEGER not null, 'device' TEXT not null," +
                        " 'soft_feature' TEXT not null, 'device_id' INTEGER not null," +
                        " 'description' TEXT not null, 'data' TEXT not null, PRIMARY KEY('id'))")
            }
        }
    }
}
