package com.fujia.baselibrary.util;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class StatusBarUtil {
    /** Paints the status bar with the colour resource colorRes. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
