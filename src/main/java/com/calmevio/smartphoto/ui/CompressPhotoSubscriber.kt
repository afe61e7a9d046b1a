/*
 * Runs as the source of an RxJava Observable. It collects the photo paths, compresses them with
 * Luban into the pictures cache directory, and writes each photo's new name back onto the same
 * Photo objects. It then zips the compressed files into one archive for sending. Because the Photo
 * list is changed in place, callers that later read photo.name see the renamed files.
 */
package com.calmevio.smartphoto.ui

import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ZipUtils
import com.smart.video.util.MyUtils
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.entity.Photo
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import top.zibin.luban.Luban

 /**
  * Compresses the photos, zips the results and emits the zip file once when zipping succeeds, or
  * an error when it fails.
  */
 class CompressPhotoSubscriber<T> : ObservableOnSubscribe<File> {
    private val activity:SendPhotosActivity
    private val photos:List<Photo>

    /**
     * The photos list is shared with the caller, and subscribe mutates its elements' names.
     */
    constructor(activity:SendPhotosActivity,photos: List<Photo>) {
        this.activity = activity
        this.photos = photos
    }

    @Throws(IOException::class)
    override fun subscribe(observableEmitter: ObservableEmitter<File>) {

        //压缩图片
        val files: MutableList<String> = ArrayList()
        for(photo in photos){
            // Photos with an empty data path are not compressed, so they keep their old name and
            // are left out of the zip.
            if (photo.data.isNotEmpty()){
                files.add(photo.data)
            }
        }
        // ignoreBy is Luban's size threshold in KB: files below 30720 KB (full-image mode) or 300
        // KB are not compressed.
        val result = Luban.with(activity)
            .load(files)
            .setTargetDir(MyUtils.getPicturesCacheDir().absolutePath)
            .ignoreBy(if (User.isFullImage) 30720 else 300)
            .setRenameListener {
                val ext =  FileUtils.getFileExtension(it)
                // For example, a time of 2024-01-02 03:04:05.678 formats as 20240102_030405678.
                val time = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(System.currentTimeMillis())
                // Gives 1000..9999; for example, Math.random() returning 0.5 gives 5500. Together
                // with the millisecond time, this makes name clashes unlikely.
                val random = ((Math.random() * 9 + 1) * 1000).toInt()
                val newName = "IMG_${time}_${random}.${ext}"
                // 将 名称重新填充
                Log.e("SendPhotosActivity","filePath===${it}  newName===${newName}")
                // The listener receives the source path, so the match is on photo.data, and only
                // the first matching photo is renamed.
                for(photo in photos) {
                    if (photo.data == it){
                        photo.name = newName
                        break
                    }
                }
                return@setRenameListener newName
            }
            .get()
        // 将 名称重新填充
        for(file in result) {
            // This runs after compression and matches only result files whose absolute path equals
            // a photo's data path. For those photos it overwrites the name set in the rename
            // listener with the file's own name.
            for(photo in photos) {
                if (photo.data == file.absolutePath){
                    photo.name = file.name
                    break
                }
            }
        }
        // The archive name is the current milliseconds plus a random 0..999 suffix, for example
        // 1700000000000 and 412 give 1700000000000412.zip.
        val cacheFile = File(MyUtils.getPicturesCacheDir(), "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.zip")
        val zipped = ZipUtils.zipFiles(result, cacheFile)
        if (zipped) {
            // Exactly one value is emitted, and that value is the archive that was just written.
            observableEmitter.onNext(cacheFile)
        } else {
            observableEmitter.onError(IOException("zipping the photos failed"))
        }
    }
}
