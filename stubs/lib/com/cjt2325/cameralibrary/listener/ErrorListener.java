package com.cjt2325.cameralibrary.listener;

/** Stand-in for the camera library's (JCameraView) error listener. */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
