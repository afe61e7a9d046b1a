package com.cjt2325.cameralibrary.listener;

/** Stand-in for the camera library's (JCameraView) button listener. */
public interface ClickListener {
    void onClick();
}
