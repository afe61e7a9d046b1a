/*
 * Holds a table of pixel counts paired by index with short names, finds the entry nearest a given
 * count, and maps that index to its name. Separately, it scales a video size by a factor chosen
 * from its longer side. toPixel returns the result as a "width:height" string and toPixelList as a
 * two-element list, both using the same tiers. The arrays are never modified after construction.
 */
package com.calmevio.smartphoto.util

import android.util.Log
import kotlin.math.abs

class PixelUtil {

    private val TAG :String = "PixelUtil"


    // ============================================== 像素列表 ================================
    private val pixelValues = arrayOf(
        224000, 921600, 2073600, 345600, 414720, 84480, 101376, 307200, 442368, 84480, 101376,
        405504, 1622016, 76800, 307200, 480000, 786432, 1920000, 1310720, 408960, 1049088, 1638400,
        230400, 153600, 518400
    )


    private val pixelNames = arrayOf(
        "hd480", "hd720", "hd1080", "ntsc", "pal", "qntsc", "qpal", "sntsc",
        "spal", "film", "cif", "4cif", "16cif", "qvga", "vga", "svga", "xga",
        "uxga", "sxga", "wvga", "wxga", "wsxga","nhd", "hvga", "qhd"
    )




    // ============================================== 功能 ======================================
    fun calculateApproximate(target: Int): Int {
        var closestNum = pixelValues[0]
        // Each pass starts one index later and stops at the first value above target. Index j is
        // always the first value of pass j-1, so indices 1 to 23 are all compared. Index 24 is
        // skipped only when index 23 already exceeds target and is therefore closer.
        for (index in 0 until pixelValues.size - 2) {
            for (j in index + 1 until pixelValues.size) {
                val ele = pixelValues[j]
                // Strict less-than keeps the earlier of two equally close values. Example: target
                // 300000 ends at 307200, off by 7200, which is returned as index 7.
                if (abs(ele-target) < abs(closestNum-target)) {
                    closestNum = ele
                }
                if (ele > target) {
                    break
                } else {
                    // Reached only when ele equals target, so the exact entry's index is returned
                    // at once.
                    if (ele >= target) {
                        Log.d(TAG, "calculateApproximateValue target $target")
                        return getPixelValuesIndex(target)
                    }
                }
            }
        }
        Log.d(TAG, "calculateApproximateValue closestNum $closestNum")
        return getPixelValuesIndex(closestNum)
    }

    private fun getPixelValuesIndex(target: Int): Int {
        val index: Int = pixelValues.indexOf(target)
        Log.d(TAG, "getNumsIndex index $index")
        return index
    }

    fun getPixelNameAbbreviation(index: Int): String {
        var nameIndex = index
        // calculateApproximate always returns a found index, but a -1 from indexOf is read as
        // index 1; any other index outside 0..24 throws.
        if(index == -1){
            nameIndex = 1
        }
        val abbName = pixelNames[nameIndex]
        Log.d(TAG, "getPixelNameAbbreviation index $abbName")
        return abbName
    }

    fun toPixel(videoWidth: Int, videoHeight: Int): String {
        // The longer side picks the tier, and both sides are scaled by the same factor and
        // truncated by toInt. Example: 2048x1536 uses 2048 and factor 0.5, giving "1024:768"; a
        // 1536x2048 portrait gives "768:1024".
        return if(videoWidth > videoHeight){
            computePixel(videoWidth, videoWidth, videoHeight)
        }else{
            computePixel(videoHeight, videoWidth, videoHeight)
        }
    }

    fun toPixelList(videoWidth: Int, videoHeight: Int): List<Int> {
        return if(videoWidth > videoHeight){
            computePixelList(videoWidth, videoWidth, videoHeight)
        }else{
            computePixelList(videoHeight, videoWidth, videoHeight)
        }
    }

    private fun computePixel(value: Int, videoWidth: Int, videoHeight: Int): String{
        // Tiers are upper bounds checked in order: 0.95 up to 1280, then 0.65, 0.5, 0.4, 0.35, 0.3
        // up to 4096, and 0.15 up to 6400. Above that, a fixed 576:1024 is returned whatever the
        // orientation.
        return if(value <= 1280) {
            "${(videoWidth * 0.95).toInt()}:${(videoHeight * 0.95).toInt()}"
        } else if(value <= 1920) {
            "${(videoWidth * 0.65).toInt()}:${(videoHeight * 0.65).toInt()}"
        } else if (value <= 2048) {
            "${(videoWidth * 0.5).toInt()}:${(videoHeight * 0.5).toInt()}"
        } else if (value <= 2560) {
            "${(videoWidth * 0.4).toInt()}:${(videoHeight * 0.4).toInt()}"
        } else if (value <= 3200) {
            "${(videoWidth * 0.35).toInt()}:${(videoHeight * 0.35).toInt()}"
        } else if (value <= 3840) {
            "${(videoWidth * 0.3).toInt()}:${(videoHeight * 0.3).toInt()}"
        } else if (value <= 4096) {
            "${(videoWidth * 0.3).toInt()}:${(videoHeight * 0.3).toInt()}"
        } else if (value <= 6400) {
            "${(videoWidth * 0.15).toInt()}:${(videoHeight * 0.15).toInt()}"
        } else {
            "576:1024"
        }
    }


    private fun computePixelList(value: Int, videoWidth: Int, videoHeight: Int): List<Int>  {
        val list: MutableList<Int> = mutableListOf<Int>()

        list.clear()

        // Uses the same tiers and factors as computePixel, returned as [width, height] in a new
        // list on each call.
        return if(value <= 1280) {
            list.add((videoWidth * 0.95).toInt())
            list.add((videoHeight * 0.95).toInt())
            list
        } else if(value <= 1920) {
            list.add((videoWidth * 0.65).toInt())
            list.add((videoHeight * 0.65).toInt())
            list
        } else if (value <= 2048) {
            list.add((videoWidth * 0.5).toInt())
            list.add((videoHeight * 0.5).toInt())
            list
        } else if (value <= 2560) {
            list.add((videoWidth * 0.4).toInt())
            list.add((videoHeight * 0.4).toInt())
            list
        } else if (value <= 3200) {
            list.add((videoWidth * 0.35).toInt())
            list.add((videoHeight * 0.35).toInt())
            list
        } else if (value <= 3840) {
            list.add((videoWidth * 0.3).toInt())
            list.add((videoHeight * 0.3).toInt())
            list
        } else if (value <= 4096) {
            list.add((videoWidth * 0.3).toInt())
            list.add((videoHeight * 0.3).toInt())
            list
        } else if (value <= 6400) {
            list.add((videoWidth * 0.15).toInt())
            list.add((videoHeight * 0.15).toInt())
            list
        } else {
            list.add(576)
            list.add(1024)
            list
        }
    }




    fun printArray() {
        for (index in pixelValues.indices) {
            val ele: Int = pixelValues[index]
            Log.d(TAG, "printArray index $index ele $ele")
        }
    }
}
