package com.cjt2325.cameralibrary;

/** Stand-in for the R class of the camera library (JCameraView), whose resources sit in the app's res: it points at the app's ids. */
public final class R {
    public static final class layout {
        public static final int activity_camera = com.calmevio.smartphoto.R.layout.activity_camera;
    }

    public static final class id {
        public static final int jcameraview = com.calmevio.smartphoto.R.id.jcameraview;
    }
}
