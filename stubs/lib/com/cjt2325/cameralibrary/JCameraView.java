/*
 * Of the setters, only the listener, left-click and save-video-path setters keep their value here;
 * the rest only matter to a real camera.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the camera library's (JCameraView) capture view. There is no camera here: the shutter button
 * hands over a plain grey picture on a tap, and on a long press a video file (an MP4 header only) written into
 * the save-video folder; the close button is the left button.
 */
public class JCameraView extends FrameLayout {
    public static boolean NO_TIME_LIMTED;
    private String saveVideoPath = "";
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        TextView shutter = button("Photo / hold: Video", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutter.setOnClickListener(v -> {
            if (jCameraListener != null) jCameraListener.captureSuccess(frame());
        });
        shutter.setOnLongClickListener(v -> {
            record();
            return true;
        });
        button("Close", Gravity.TOP | Gravity.START).setOnClickListener(v -> {
            if (leftClickListener != null) leftClickListener.onClick();
        });
    }

    private TextView button(String text, int gravity) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setBackgroundColor(Color.BLACK);
        b.setPadding(40, 40, 40, 40);
        addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return b;
    }

    private static Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    private void record() {
        File dir = new File(saveVideoPath);
        dir.mkdirs();
        File file = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
        } catch (Exception e) {
            return;
        }
        if (jCameraListener != null) jCameraListener.recordSuccess(file.getAbsolutePath(), frame());
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setRecordMinTime(int time) {
    }

    public void setDuration(int duration) {
    }

    /**
     * This is ignored here, while the library uses setFeatures to choose photo, video or both, and
     * setMediaQuality to set the recording quality.
     */
    public void setFeatures(int state) {
    }

    public void setMediaQuality(int quality) {
    }

    /**
     * The listener is dropped, so no camera error or audio-permission error is ever reported.
     */
    public void setErrorLisenter(ErrorListener errorListener) {
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setPathSavedPath(String path) {
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
    }

    /**
     * onResume and onPause do nothing here, while the library's open and release the camera.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}
