/*
 * Room type converters that store a List<Int> column as a Gson JSON array string and parse it back
 * on reads.
 */
package com.dortafen.cloudframe.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class IntConverter {
    @TypeConverter
    fun revertData(data: String): List<Int> = Gson().fromJson(data, object : TypeToken<List<Int>>() {}.type)

    @TypeConverter
    fun convertData(data: List<Int>): String = Gson().toJson(data, object : TypeToken<List<Int>>() {}.type)

}
