/*
 * Holds one row of upload state per package and receiving device, read and updated through
 * MessageDao.
 */
package com.calmevio.smartphoto.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only four fields are renamed with ColumnInfo; the rest, such as soft_feature, use their Kotlin
 * names as column names in SQL.
 */
@Entity(tableName = "t_upload_state_message")
class StateMessageEntity(
        @PrimaryKey(autoGenerate = true)
        var id:Long,
        var tag :Int,//0:立即分享,1:uploadfile,2:datafile,3:delete
        var milliseconds: Long,//上传ID
        @ColumnInfo(name = "zip_name")
        var zipName:String,//压缩包名称
        @ColumnInfo(name = "send_time")
        var sendTime: String,//发送时间
        @ColumnInfo(name = "receive_progress")
        var receiveProgress: Int,//接收进度
        @ColumnInfo(name = "device_sn")
        var device: String,//接收设备序列号
        var soft_feature:String,//接收客户端特征码
        var device_id:Int,//接收设备ID
        var description:String,
        var data:String)
