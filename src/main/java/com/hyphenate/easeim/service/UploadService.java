/*
 * Keeps a long-lived foreground service that retries the IM login in the background and can run a
 * once-a-second elapsed-time counter. A worker thread wakes every 20 seconds and, when the network
 * is up, calls logonEMC, which returns at once once the shared Constant.login_im_success flag is
 * set; the login callback sets or clears that flag. Intents with the START/STOP actions start or
 * reset the counter, which runs on a Handler. On Android O and later each start command registers
 * a notification channel and calls startForeground, and START_STICKY asks the system to recreate
 * the service after it is killed.
 */
package com.hyphenate.easeim.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.easeim.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UploadService extends Service {

    private final String TAG = UploadService.class.getSimpleName() ;

    public static final String START_TIME_HANDLER = "start_time_handler" ;

    public static final String STOP_TIME_HANDLER = "stop_time_handler" ;

    /**
     * Volatile so that the worker thread sees the stop request made from the main thread in
     * onDestroy.
     */
    private volatile boolean isStop = false ;

    /**
     * Pause in milliseconds between login attempts: 20 * 1000 = 20 seconds.
     */
    private long DURATION = 20 * 1000 ;

    private WorkingThread mWorkingThread ;

    protected Context mGloabContext ;

    // 频道
    private String CHANNEL_ONE_ID = "Video and Talk";

    private TimeHandler timeHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGloabContext = this ;
        if (mWorkingThread == null) {
            mWorkingThread = new WorkingThread("workingThread") ;
            mWorkingThread.start() ;
        }
        // A no-argument Handler is bound to the looper of the thread that creates it, here the
        // main thread that runs onCreate.
        timeHandler = new TimeHandler();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Timer commands arrive as the intent's action; a null intent (possible on a sticky
        // restart) only refreshes the foreground notification.
        if (intent != null && STOP_TIME_HANDLER.equals(intent.getAction())){
            if (timeHandler != null){
                timeHandler.stopTime();
            }
        } else if (intent != null && START_TIME_HANDLER.equals(intent.getAction())){
            if (timeHandler != null){
                timeHandler.startTime();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_ID, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
                // Posts the notification with id 1 and marks the service as foreground, which
                // lowers the chance of it being killed.
                startForeground(1, getNotification());
        }
        return START_STICKY;
    }

    private Notification getNotification() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", "com.dortafen.aluratekcloudphoto", null));
        // Tapping the notification opens the system app-details settings screen for the given
        // package.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentTitle("\"Video and Talk\"is Running")
                .setContentText("Please do not close");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ONE_ID);
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWorkingThread != null) {
            // isStop is set before the interrupt, so when the interrupt breaks the thread out of
            // sleep, the loop test sees true and the thread ends.
            isStop = true;
            mWorkingThread.interrupt();
            mWorkingThread = null;
        }
    }

    class WorkingThread extends Thread {

        private WorkingThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            super.run();
            while (!isStop){
                try {
                    if (NetworkUtils.isConnected()){
                        logonEMC();
                    }
                    sleep(DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts an asynchronous login with the stored credentials; missing credentials or an existing
     * successful login make it return without calling the client, so repeated calls from the
     * worker loop stay cheap.
     */
    public void logonEMC() {
        final String username = Constant.IM_USER_NAME;
        final String password = Constant.IM_USER_PWD;
        Log.i(TAG, "环信登录：" + username);
        if (TextUtils.isEmpty(username)) {
            Log.e(TAG,"环信登录：用户名等于空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Log.e(TAG,"环信登录：密码为空");
            return;
        }
        if (Constant.login_im_success)
            return;

        try {
            EMClient.getInstance().login(username, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "环信登录成功：");
                    Constant.login_im_success = true;
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, final String error) {
                    // For error code 200 the client is logged out before the failure is recorded,
                    // so the next 20-second cycle tries a fresh login.
                    if (code == 200) {
                        EMClient.getInstance().logout(true);
                    }
                    Log.e(TAG, "环信登录失败:\n" + code + ":" + error);
                    // Clearing the flag lets the worker loop try again on its next pass.
                    Constant.login_im_success = false;
                }
            });
        } catch (Exception e) {
            Constant.login_im_success = false;
            Log.i(TAG, "环信登录失败:Exception==" + e.toString());
        }
    }

    /**
     * Counts seconds on the main looper by posting one delayed message to itself each second.
     */
    private class TimeHandler extends Handler {

        private final int MSG_TIMER = 0;

        private DateFormat dateFormat = null;

        private int timePassed = 0;

        private boolean startedTime = false;

        public TimeHandler() {
            dateFormat = new SimpleDateFormat("mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public void startTime() {
            // Resets the count, then replaces any pending tick so that only one chain of ticks
            // runs; startedTime becomes true only after the first tick has been scheduled.
            timePassed = 0;
            startedTime = false;
            try {
                if (!hasMessages(MSG_TIMER)) {
                    sendEmptyMessageDelayed(MSG_TIMER, 1000);
                } else {
                    removeMessages(MSG_TIMER);
                    sendEmptyMessageDelayed(MSG_TIMER, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startedTime = true;

        }

        /**
         * Clears the flag and removes the pending tick, which ends the chain; a tick already being
         * handled returns early because startedTime is false.
         */
        public void stopTime() {
            timePassed = 0;
            startedTime = false;
            removeMessages(MSG_TIMER);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMER) {
                if (!startedTime) {
                    return;
                }
                // The counter rises before formatting, so the first tick reports 1000 ms and the
                // third reports 3000 ms.
                String timeText = DataUtil.parseDuration((++timePassed) * 1000);
                updateConferenceTime(timeText);
                // Each tick schedules the next one, so the counter keeps running until stopTime
                // removes the pending message.
                sendEmptyMessageDelayed(MSG_TIMER, 1000);
            } else {
                super.handleMessage(msg);
            }
        }

    }

    private void updateConferenceTime(String timeText) {

    }

}
