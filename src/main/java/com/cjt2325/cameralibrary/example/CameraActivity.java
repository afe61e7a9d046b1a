/*
 * Full-screen capture screen that hosts a JCameraView, configures it in onCreate and reports
 * results through EventBus instead of an activity result. onCreate sets the shared
 * Constant.rootPath and a fresh save folder, passes time limits, quality and a feature value read
 * from the intent, then installs error, capture and button listeners. A saved picture or video is
 * handed to the media scanner and posted as a MessageCameraEvent whose type depends on the
 * "capture_from" extra, and the activity then finishes. Lifecycle methods forward resume and pause
 * to the view, and start and stop to the SensorControler singleton, whose focus callback triggers
 * autofocus through CameraInterface.
 */
package com.cjt2325.cameralibrary.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cjt2325.cameralibrary.CameraInterface;
import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.MessageCameraEvent;
import com.cjt2325.cameralibrary.R;
import com.cjt2325.cameralibrary.constant.Constant;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.sensor.SensorControler;
import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.cjt2325.cameralibrary.util.SingleMediaScanner;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CameraActivity extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate and in the capture callbacks.
     */
    public static String CAPTURE_FROM = "capture_from";
    public static String CAPTURE_TYPE = "type";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final int GET_RECODE_AUDIO = 1;

    /**
     * duration and recordMinTime are passed to the view only once, in onCreate, so changing these
     * fields afterwards does not reach the view.
     */
    private int duration = 30000;

    /**
     * initBool, the mLast values and myAutoFocus are the working state of MyListener; myAutoFocus
     * is only ever set to false here, so MyListener triggers autofocus at most once per activity
     * instance.
     */
    private boolean initBool = false;
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private boolean myAutoFocus = true;

    private JCameraView jCameraView;

    /**
     * Copied into the static JCameraView.NO_TIME_LIMTED in onCreate, so it affects every
     * JCameraView, not just this one.
     */
    private boolean noLimitedRecordTime = false;
    private int recordMinTime = 2000;

    private int recordQuailty = 2000000;

    private int recordType = 258;
    private static String[] PERMISSION_AUDIO = {"android.permission.RECORD_AUDIO"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each focus callback from the singleton asks CameraInterface to autofocus with this
        // activity as the context.
        SensorControler.getInstance().setCameraFocusListener(new SensorControler.CameraFocusListener() {

            @Override
            public void onFocus() {
                CameraInterface.getInstance().autoFocus(CameraActivity.this);
            }
        });
        // Rebuilt on every onCreate as the storage path, then "jcamera", then a trailing
        // separator, e.g. "<storage>/jcamera/"; it must be set before the save path below is built
        // from it.
        Constant.rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Constant.rootPathFix + File.separator;
        setContentView(R.layout.activity_camera);
        this.jCameraView = findViewById(R.id.jcameraview);
        // The video path is rootPath plus the current millis plus a separator, e.g.
        // ".../jcamera/<millis>/". Each launch gets its own folder.
        this.jCameraView.setSaveVideoPath(Constant.rootPath + System.currentTimeMillis() + File.separator);
        JCameraView.NO_TIME_LIMTED = this.noLimitedRecordTime;
        this.jCameraView.setRecordMinTime(this.recordMinTime);
        this.jCameraView.setDuration(this.duration);
        // A missing extra yields the default -1, so only an explicit 257 changes the feature
        // value; any other value keeps 258.
        if (getIntent().hasExtra(CAPTURE_TYPE) && 257 == getIntent().getIntExtra(CAPTURE_TYPE, -1)) {
            this.recordType = 257;
        }
        this.jCameraView.setFeatures(this.recordType);
        this.jCameraView.setMediaQuality(this.recordQuailty);
        // A camera error returns result code 103 with an empty intent and closes the screen; a
        // missing audio permission only shows a toast and keeps it open.
        this.jCameraView.setErrorLisenter(new ErrorListener() {

            @Override
            public void onError() {
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                CameraActivity.this.setResult(103, intent);
                CameraActivity.this.finish();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(CameraActivity.this, "no record permission...", Toast.LENGTH_SHORT).show();
            }
        });
        this.jCameraView.setJCameraLisenter(new JCameraListener() {

            @Override
            public void captureSuccess(Bitmap bitmap) {
                // The saved path is given back to the view, sent to the media scanner so the
                // gallery picks it up, and sent as the only entry of the event's list.
                String fileName = FileUtil.saveBitmap("JCamera", bitmap);
                CameraActivity.this.jCameraView.setPathSavedPath(fileName);
                ArrayList<String> pictureList = new ArrayList<>();
                pictureList.add(fileName);
                new SingleMediaScanner(CameraActivity.this.getApplicationContext(), fileName, new SingleMediaScanner.ScanListener() {

                    @Override
                    public void onScanFinish() {
                        Log.i("SingleMediaScanner", "scan finish!");
                    }
                });
                // The event type follows CAPTURE_FROM with case-sensitive matching: "mainactivity"
                // and "MatisseFragmentKt" both give CAPTURE_PICTURE, "mefragment" gives
                // MODIFY_AVA, and any other value or a missing extra gives
                // CAPTURE_PICTURE_SEND_PICTURE.
                if (CameraActivity.this.getIntent().hasExtra(CameraActivity.CAPTURE_FROM) && TextUtils.equals("mainactivity", CameraActivity.this.getIntent().getStringExtra(CameraActivity.CAPTURE_FROM))) {
                    EventBus.getDefault().post(new MessageCameraEvent(MessageCameraEvent.CaptureType.CAPTURE_PICTURE, pictureList));
                } else if (CameraActivity.this.getIntent().hasExtra(CameraActivity.CAPTURE_FROM) && TextUtils.equals("mefragment", CameraActivity.this.getIntent().getStringExtra(CameraActivity.CAPTURE_FROM))) {
                    EventBus.getDefault().post(new MessageCameraEvent(MessageCameraEvent.CaptureType.MODIFY_AVA, pictureList));
                } else if (CameraActivity.this.getIntent().hasExtra(CameraActivity.CAPTURE_FROM) && TextUtils.equals("MatisseFragmentKt", CameraActivity.this.getIntent().getStringExtra(CameraActivity.CAPTURE_FROM))) {
                    EventBus.getDefault().post(new MessageCameraEvent(MessageCameraEvent.CaptureType.CAPTURE_PICTURE, pictureList));
                } else {
                    EventBus.getDefault().post(new MessageCameraEvent(MessageCameraEvent.CaptureType.CAPTURE_PICTURE_SEND_PICTURE, pictureList));
                }
                // Removes this listener from the view before finishing, so no further capture
                // result is delivered to the finishing activity through it.
                CameraActivity.this.jCameraView.setJCameraLisenter(null);
                CameraActivity.this.finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // The list holds the video path, not a picture, despite the variable name; it is
                // also passed to the media scanner.
                ArrayList<String> pictureList = new ArrayList<>();
                pictureList.add(url);
                new SingleMediaScanner(CameraActivity.this.getApplicationContext(), url, new SingleMediaScanner.ScanListener() {

                    @Override
                    public void onScanFinish() {
                        Log.i("SingleMediaScanner", "scan finish!");
                    }
                });
                // Only "mainactivity" gets CAPTURE_VIDEO; every other caller, including
                // "mefragment" and a missing extra, gets CAPTURE_PICTURE_SEND_VIDEO.
                if (CameraActivity.this.getIntent().hasExtra(CameraActivity.CAPTURE_FROM) && TextUtils.equals("mainactivity", CameraActivity.this.getIntent().getStringExtra(CameraActivity.CAPTURE_FROM))) {
                    EventBus.getDefault().post(new MessageCameraEvent(MessageCameraEvent.CaptureType.CAPTURE_VIDEO, pictureList));
                } else {
                    EventBus.getDefault().post(new MessageCameraEvent(MessageCameraEvent.CaptureType.CAPTURE_PICTURE_SEND_VIDEO, pictureList));
                }
                CameraActivity.this.jCameraView.setJCameraLisenter(null);
                CameraActivity.this.finish();
            }
        });
        // Closing through the left button posts no event, so subscribers hear nothing when the
        // user cancels.
        this.jCameraView.setLeftClickListener(new ClickListener() {

            @Override
            public void onClick() {
                CameraActivity.this.finish();
            }
        });
        this.jCameraView.setRightClickListener(new ClickListener() {

            @Override
            public void onClick() {
            }
        });
        // Runs after all listeners are installed; the answer to the request arrives in
        // onRequestPermissionsResult.
        verifyAudioPermissions(this);
        Log.i("CJT", DeviceUtil.getDeviceModel());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SensorControler.getInstance().onStart();
        // Applied in onStart so the full-screen flags are set again each time the activity becomes
        // visible; from KitKat on, the bars stay hidden and only reappear briefly on a swipe,
        // while older versions hide only the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Static, so it works for any Activity; it asks only when the permission is missing, and the
     * reply goes to that activity's onRequestPermissionsResult.
     */
    public static void verifyAudioPermissions(Activity activity) {
        // GET_RECODE_AUDIO is the request code that onRequestPermissionsResult checks for.
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSION_AUDIO, GET_RECODE_AUDIO);
        }
    }

    /**
     * Compares each sensor reading with the previous one and asks for autofocus when any axis
     * moves by more than 0.5 while myAutoFocus is still true.
     */
    public class MyListener implements SensorEventListener {
        public MyListener() {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float[] values = sensorEvent.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            // The first event seeds the previous values, so all its deltas are zero and it cannot
            // trigger focus.
            if (!CameraActivity.this.initBool) {
                CameraActivity.this.mLastX = x;
                CameraActivity.this.mLastY = y;
                CameraActivity.this.mLastZ = z;
                CameraActivity.this.initBool = !CameraActivity.this.initBool;
            }
            // Example: previous x 1.0, new x 1.7 gives deltaX 0.7, which exceeds 0.5 and triggers
            // autofocus; myAutoFocus then becomes false, so the Y and Z checks in the same event
            // skip. A change of exactly 0.5 does not count.
            double deltaX = Math.abs(CameraActivity.this.mLastX - x);
            double deltaY = Math.abs(CameraActivity.this.mLastY - y);
            double deltaZ = Math.abs(CameraActivity.this.mLastZ - z);
            if (deltaX > 0.5d && CameraActivity.this.myAutoFocus) {
                CameraActivity.this.myAutoFocus = false;
                CameraInterface.getInstance().autoFocus(CameraActivity.this);
            }
            if (deltaY > 0.5d && CameraActivity.this.myAutoFocus) {
                CameraActivity.this.myAutoFocus = false;
                Log.i("---====---->", "");
                CameraInterface.getInstance().autoFocus(CameraActivity.this);
            }
            if (deltaZ > 0.5d && CameraActivity.this.myAutoFocus) {
                CameraActivity.this.myAutoFocus = false;
                Log.i("---====---->", "");
                CameraInterface.getInstance().autoFocus(CameraActivity.this);
            }
            // The previous values are updated on every event, so the deltas measure the change
            // between consecutive readings; a slow drift below 0.5 per event never triggers focus.
            CameraActivity.this.mLastX = x;
            CameraActivity.this.mLastY = y;
            CameraActivity.this.mLastZ = z;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == GET_RECODE_AUDIO && grantResults.length > 0) {
            int i = grantResults[0];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera preview resources follow the visible lifecycle: the view resumes after
        // super.onResume and pauses in onPause.
        this.jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.jCameraView.onPause();
    }

    @Override
    protected void onStop() {
        // Stops the sensor before super.onStop, matching the start in onStart.
        SensorControler.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The singleton would otherwise keep this finished activity through the focus listener.
        SensorControler.getInstance().setCameraFocusListener(null);
        super.onDestroy();
    }
}
