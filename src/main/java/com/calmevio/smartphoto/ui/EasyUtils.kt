package com.calmevio.smartphoto.ui

import androidx.lifecycle.MutableLiveData

/** Click guard and the device check state the send-photos screen posts (code, position). */
object EasyUtils {
    const val checkedStateEvent = "checked_state_event"
    val checkedState = MutableLiveData<Pair<Int, Int>>()
    private var lastClick = 0L

    /** True when called again within a second of the previous call. */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        val fast = now - lastClick < 1000
        lastClick = now
        return fast
    }
}
