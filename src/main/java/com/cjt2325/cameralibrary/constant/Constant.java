/*
 * Process-wide mutable statics; CameraActivity rebuilds rootPath from external storage and
 * rootPathFix on every create.
 */
package com.cjt2325.cameralibrary.constant;

import android.app.Application;

import java.util.HashMap;

public class Constant {
    public static Application baseApplication;

    public static HashMap<String, String> recordMagnifierInfo = new HashMap<>();
    public static String recordPath;
    public static String rootPath;
    public static String rootPathFix = "jcamera";
}
