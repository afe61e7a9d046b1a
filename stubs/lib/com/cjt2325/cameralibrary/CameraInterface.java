package com.cjt2325.cameralibrary;

import android.content.Context;

/** Stand-in for the camera library's (JCameraView) camera singleton. There is no camera here: focusing does nothing. */
public class CameraInterface {
    private static final CameraInterface INSTANCE = new CameraInterface();

    public static CameraInterface getInstance() {
        return INSTANCE;
    }

    public void autoFocus(Context context) {
    }
}
