package com.cjt2325.cameralibrary.util;

import android.os.Build;

/** Stand-in for the camera library's (JCameraView) device helper. */
public class DeviceUtil {
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
