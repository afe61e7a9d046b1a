package com.hyphenate.easeim.service;

import java.util.Locale;

/** Formatting helpers of the IM service. */
public class DataUtil {

    /** A duration in milliseconds as minutes and seconds, "mm:ss". */
    public static String parseDuration(long millis) {
        long s = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
