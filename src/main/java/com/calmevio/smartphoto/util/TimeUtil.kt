package com.calmevio.smartphoto.util

import android.text.format.DateUtils

/**
 * Times of the send history as a span from now: "Just now"... "5 minutes ago", "Yesterday", then a
 * date, in the phone's language.
 */
object TimeUtil {
    fun getFriendlyTimeSpanByNow(millis: Long): String =
        DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
