package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

/** Stand-in for the camera library's (JCameraView) result listener: a picture, or a recorded video file and its first frame. */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
