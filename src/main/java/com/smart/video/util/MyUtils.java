package com.smart.video.util;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/** Cache folders of the send screens: compressed pictures and their zip, compressed videos. */
public class MyUtils {
    public static File getPicturesCacheDir() {
        return cacheDir("pictures");
    }

    public static File getVideoCacheDir() {
        return cacheDir("video");
    }

    private static File cacheDir(String name) {
        File dir = new File(Utils.getApp().getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
