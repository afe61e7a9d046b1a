package com.cjt2325.cameralibrary.util;

import android.content.Context;

/** Stand-in for the camera library's (JCameraView) screen size helper. */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
