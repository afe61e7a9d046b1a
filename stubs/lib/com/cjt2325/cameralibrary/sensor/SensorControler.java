package com.cjt2325.cameralibrary.sensor;

/** Stand-in for the camera library's (JCameraView) motion sensor that asks for refocus. There is no sensor here: it never calls. */
public class SensorControler {
    private static final SensorControler INSTANCE = new SensorControler();

    public interface CameraFocusListener {
        void onFocus();
    }

    public static SensorControler getInstance() {
        return INSTANCE;
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
