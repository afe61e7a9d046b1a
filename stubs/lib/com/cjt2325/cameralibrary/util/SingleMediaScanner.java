package com.cjt2325.cameralibrary.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Stand-in for the camera library's (JCameraView) media scanner helper: hands one file to the system media scanner. */
public class SingleMediaScanner {
    public interface ScanListener {
        void onScanFinish();
    }

    public SingleMediaScanner(Context context, String path, ScanListener listener) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (p, uri) -> listener.onScanFinish());
    }
}
