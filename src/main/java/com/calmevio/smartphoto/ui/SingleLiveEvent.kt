package com.calmevio.smartphoto.ui

import androidx.lifecycle.MutableLiveData

/** Live events kept by key, one per key. */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    companion object {
        private val events = HashMap<String, SingleLiveEvent<Any?>>()

        @Synchronized
        fun with(key: String): SingleLiveEvent<Any?> = events.getOrPut(key) { SingleLiveEvent() }
    }
}
