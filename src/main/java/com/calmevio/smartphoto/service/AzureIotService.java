/*
 * Keeps a device connection to IoT Hub open while the app user is signed in, and turns incoming
 * cloud messages into upload progress updates. Both onStartCommand and a once-a-minute time-tick
 * receiver retry whichever of two setup steps is at INIT: opening a client from the stored push
 * token, and asking the backend for a fresh token. A new token that differs from the stored one is
 * saved and opens a replacement client. Client opens run one at a time on a single worker thread,
 * while token replies arrive on the main thread, and mIotState is read and written by both.
 */
package com.calmevio.smartphoto.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.cjt2325.cameralibrary.MessageCameraEvent;
import com.microsoft.azure.sdk.iot.device.ConnectionStatusChangeContext;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeCallback;
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.device.MessageSentCallback;
import com.microsoft.azure.sdk.iot.device.exceptions.IotHubClientException;
import com.microsoft.azure.sdk.iot.device.twin.DesiredPropertiesCallback;
import com.microsoft.azure.sdk.iot.device.twin.DirectMethodPayload;
import com.microsoft.azure.sdk.iot.device.twin.DirectMethodResponse;
import com.microsoft.azure.sdk.iot.device.twin.MethodCallback;
import com.microsoft.azure.sdk.iot.device.twin.Twin;
import com.calmevio.smartphoto.common.User;
import com.calmevio.smartphoto.db.MyDatabase;
import com.calmevio.smartphoto.db.entity.StateMessageEntity;
import com.calmevio.smartphoto.http.RetrofitManager;
import com.calmevio.smartphoto.http.entity.Base;
import com.calmevio.smartphoto.http.entity.IotConnectBean;
import com.calmevio.smartphoto.http.service.IOTNetService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AzureIotService extends Service implements LifecycleOwner, DesiredPropertiesCallback, MethodCallback {
    private static final String TAG = "AzureIotService";

    /**
     * State codes shared by the m...State fields. INIT marks a step that may be started again by
     * the next start command or time tick.
     */
    private static final int INIT = 0;
    private static final int ACTIVATING = 1;
    private static final int ACTIVATED = 2;
    private static final int SIGNINING = 3;
    private static final int SIGNINED = 4;
    private static final int FCM_TOKEN_GETTING = 5;
    private static final int FCM_TOKEN_GOT = 6;
    private static final int IOT_CLIENT_OPENING = 7;
    private static final int IOT_CLIENT_OPENED = 8;

    /**
     * Status codes sent back for direct method calls, with HTTP meanings: 200 for a handled
     * method, 404 for an unknown one.
     */
    private static final int METHOD_SUCCESS = 200;
    private static final int METHOD_NOT_DEFINED = 404;

    private final String connString = "";
    // Choose whether to use HTTPS, AMQPS, MQTTS or MQTT_WS protocol
    IotHubClientProtocol protocol = IotHubClientProtocol.AMQPS;
    private DeviceClient mDeviceClient;
    private ExecutorService mExecutorService;
    private LifecycleRegistry mLifecycleRegistry;
    private int mActivateState = INIT;
    private int mFcmtokenState = INIT;
    /**
     * volatile because the worker thread writes this in initClient's task while onReceive and
     * onStartCommand read it on the main thread.
     */
    private volatile int mIotState = INIT;
    private int mSigninState = INIT;
    /**
     * Holds the latest token request so onDestroy can cancel it. Each getConnectionStr call
     * overwrites it.
     */
    private Disposable mConnectionDisposable;

    /**
     * ACTION_TIME_TICK fires every minute, so a step that fell back to INIT is retried within a
     * minute. Examples are a failed open or a failed token request.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same gate as onStartCommand: network up and a signed-in user id above 0.
            if (NetworkUtils.isConnected() && User.INSTANCE.getId() > 0) {
                if (mIotState == INIT && !User.INSTANCE.getPushToken().isEmpty()) {
                    initClient(User.INSTANCE.getPushToken());
                }
                if (mFcmtokenState == INIT) {
                    getConnectionStr();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.dTag(TAG, "onCreate");
        mLifecycleRegistry = new LifecycleRegistry(this);
        // The service reports itself as started from creation, so lifecycle observers see it
        // active until onDestroy moves it to destroyed.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Client setup runs on this thread because open() does blocking network work, which Android
        // forbids on the main thread. One thread runs the setups one after another on the shared
        // client.
        mExecutorService = Executors.newSingleThreadExecutor();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (NetworkUtils.isConnected() && User.INSTANCE.getId() > 0) {
            // With a stored token, the client opens right away while a fresh token is requested
            // alongside. If the reply brings a different token, initClient runs again and replaces
            // this client.
            if (mIotState == INIT && !User.INSTANCE.getPushToken().isEmpty()) {
                initClient(User.INSTANCE.getPushToken());
            }
            if (mFcmtokenState == INIT) {
                getConnectionStr();
            }

        }
        LogUtils.dTag(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private void getConnectionStr() {
        // Set before the request is sent, so ticks arriving before the reply do not send duplicate
        // requests.
        mFcmtokenState = FCM_TOKEN_GETTING;
        String pushToken = User.INSTANCE.getPushToken();
        // Only the presence of the token is logged, not its value.
        LogUtils.dTag(TAG, "pushToken present = " + !TextUtils.isEmpty(pushToken));
        // Sends the user id as text, the device secret and the current push token. The work runs
        // on an io thread, and results come back on the main thread, so the state fields and
        // initClient calls here stay on the main thread.
        RetrofitManager.INSTANCE.getService(IOTNetService.class)
                .registDevice("" + User.INSTANCE.getId(), User.INSTANCE.getDeviceSecret(), pushToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<IotConnectBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mConnectionDisposable = d;
                    }

                    @Override
                    public void onNext(Base<IotConnectBean> base) {
                        String fcmToken = base.getData().getFcm_token();
                        LogUtils.dTag(TAG, "fcmToken received");
                        try {
                            // The token arrives URL-encoded; for example, %2B becomes +. If
                            // decoding fails, the raw value is kept.
                            fcmToken = URLDecoder.decode(fcmToken, "UTF-8");
                            LogUtils.dTag(TAG, "fcmToken decoded");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty token leaves the state at GETTING, which onComplete then resets
                        // to INIT so the next tick asks again.
                        if (!TextUtils.isEmpty(fcmToken)) {
                            mFcmtokenState = FCM_TOKEN_GOT;
                            // Only a changed token opens a new client. An equal token keeps the
                            // client that was already started from the stored value.
                            if (!User.INSTANCE.getPushToken().equals(fcmToken)) {
                                User.INSTANCE.setPushToken(fcmToken);
                                initClient(fcmToken);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Going back to INIT lets the next tick retry the request.
                        mFcmtokenState = INIT;
                        LogUtils.dTag(TAG, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Resets only when no usable token arrived. After a success the state
                        // stays at GOT, so this service instance sends no further requests.
                        if (mFcmtokenState == FCM_TOKEN_GETTING)
                            mFcmtokenState = INIT;
                    }
                });
    }

    /**
     * @param methodName    Name of the invoked direct method.
     * @param methodData    Payload of the invoked direct method.
     * @param methodContext Context object supplied when subscribing to methods.
     * @return the response status for the invoked method
     */
    @Override
    public DirectMethodResponse onMethodInvoked(String methodName, DirectMethodPayload methodData, Object methodContext) {
        // Only performAction is acknowledged, with status 200 and no payload. Any other method
        // name gets 404.
        if (methodName.equals("performAction")) {
            return new DirectMethodResponse(METHOD_SUCCESS, null);
        } else {
            return new DirectMethodResponse(METHOD_NOT_DEFINED, null);
        }
    }

    @Override
    public void onDesiredPropertiesUpdated(Twin twin, Object o) {
        // Desired-property changes are only logged; no setting is applied.
        LogUtils.dTag(TAG, "updateTwin = " + twin);
    }

    /**
     * The state flips to OPENING right away on the calling thread, so a tick arriving before the
     * worker runs sees a non-INIT state and does not queue another setup. isOpen records whether a
     * fully opened client must be closed before it is replaced; a setup queued while another was
     * opening finds IOT_CLIENT_OPENED when that one succeeded.
     */
    private void initClient(final String connString) {
        boolean  isOpen=true;
        if(mIotState==IOT_CLIENT_OPENED){
            mIotState = IOT_CLIENT_OPENING;
        }else{
            mIotState = IOT_CLIENT_OPENING;
            isOpen=false;
        }
        final boolean finalIsOpen = isOpen;
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mDeviceClient != null) {
                        // Closes the old client if it was fully open when initClient was called,
                        // or if a setup queued earlier has opened it since. A client whose open
                        // failed was already closed and cleared in the inner catch.
                        if(finalIsOpen || mIotState == IOT_CLIENT_OPENED){
                            try {
                                mDeviceClient.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mDeviceClient = null;
                    }
                    // Uses the parameter, not the field of the same name, so the client connects
                    // with the token passed in.
                    mDeviceClient = new DeviceClient(connString, protocol);
                    // The status callback only logs transitions. The try keeps a null status or
                    // reason from throwing out of the SDK's callback.
                    mDeviceClient.setConnectionStatusChangeCallback(new IotHubConnectionStatusChangeCallback() {
                        @Override
                        public void onStatusChanged(ConnectionStatusChangeContext connectionStatusChangeContext) {
                            try {
                                LogUtils.dTag(TAG, "previousStatus = " + connectionStatusChangeContext.getPreviousStatus().name() + ", newStatus = " + connectionStatusChangeContext.getNewStatus().name() + ", newStatusReason = " + connectionStatusChangeContext.getNewStatusReason().name());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);

                    // Each new client gets a fresh Counter starting at 0, so message numbers in
                    // the logs restart on every reconnect.
                    if (protocol == IotHubClientProtocol.MQTT) {
                        MessageCallbackMqtt callback = new MessageCallbackMqtt();
                        Counter counter = new Counter(0);
                        mDeviceClient.setMessageCallback(callback, counter);
                    } else {
                        MessageCallback callback = new MessageCallback();
                        Counter counter = new Counter(0);
                        mDeviceClient.setMessageCallback(callback, counter);
                    }
                    try {
                        // Blocks this worker thread until the connection is up or an exception is
                        // thrown.
                        mDeviceClient.open(true);

                        // Routes direct method calls to onMethodInvoked, with no context object.
                        mDeviceClient.subscribeToMethods(AzureIotService.this, null);

                        // OPENED is set only after both the open and the subscription succeed.
                        // Either failure lands in the catch below, which resets to INIT for a
                        // retry.
                        mIotState = IOT_CLIENT_OPENED;
                        LogUtils.dTag(TAG, "IOT_CLIENT_OPENED");

                    } catch (Exception e2) {
                        mIotState = INIT;//Force re-Initialization
                        // If this close throws, the outer catch still leaves the state at INIT.
                        mDeviceClient.close();
                        mDeviceClient = null;
                        LogUtils.dTag(TAG, "Exception while opening IoTHub connection: " + e2.getMessage());
                    }
                } catch (Exception e) {
                    // Covers failures while building the client or setting its callbacks, before
                    // open is attempted.
                    mIotState = INIT;
                    LogUtils.dTag(TAG, "Exception while opening IoTHub connection: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Needs a non-null client. After closing it, this ends the whole app process, not just the
     * service.
     */
    private void stopClient() {
        String osName = System.getProperty("os.name");
        mDeviceClient.close();
        System.out.println("Shutting down..." + osName);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Takes a View so it fits the shape of a click handler. It only forwards to stopClient.
     */
    public void btnStopOnClick(View v) {
        stopClient();
    }


    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        unregisterReceiver(mBroadcastReceiver);
        // The client and its thread are released too: no token request is left to start a setup,
        // and the client is closed after any setup still queued.
        if (mConnectionDisposable != null) mConnectionDisposable.dispose();
        // Closing on the same single thread orders the close after any setup still in the queue.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (mDeviceClient != null) {
                    mDeviceClient.close();
                    mDeviceClient = null;
                }
            }
        });
        // shutdown lets the already-queued tasks, including the close, finish, then the thread
        // ends. No new tasks are accepted afterwards.
        mExecutorService.shutdown();
    }

    /**
     * Mutable count passed as the message callback context. Each received message logs the current
     * value and then increments it.
     */
    static class Counter {
        int num;

        Counter(int num) {
            this.num = num;
        }

        int get() {
            return this.num;
        }

        void increment() {
            this.num++;
        }

        @Override
        public String toString() {
            return Integer.toString(this.num);
        }
    }

    /**
     * A null exception means IoT Hub accepted the message. Otherwise the status code name from the
     * exception is printed.
     */
    static class MessageSentCallbackImpl implements MessageSentCallback {
        // Prints the status IoT Hub returned for the sent message
        @Override
        public void onMessageSent(Message sentMessage, IotHubClientException e, Object callbackContext) {
            if (e == null) {
                System.out.println("IoT Hub responded to message " + sentMessage.getMessageId() + " with status OK");
            } else {
                System.out.println("IoT Hub responded to message " + sentMessage.getMessageId() + " with status " + e.getStatusCode().name());
            }
        }
    }

    /**
     * MQTT path: logs each message and completes it, without reading upload progress.
     */
    static class MessageCallbackMqtt implements com.microsoft.azure.sdk.iot.device.MessageCallback {
        @Override
        public IotHubMessageResult onCloudToDeviceMessageReceived(Message msg, Object context) {
            Counter counter = (Counter) context;
            LogUtils.dTag(TAG, "Received message " + counter.toString()
                    + " with content: " + new String(msg.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET));
            counter.increment();
            return IotHubMessageResult.COMPLETE;
        }
    }

    /**
     * Non-MQTT path: besides logging, it reads upload_id and progress from the payload and stores
     * the progress on the matching saved message.
     */
    static class MessageCallback implements com.microsoft.azure.sdk.iot.device.MessageCallback {
        @Override
        public IotHubMessageResult onCloudToDeviceMessageReceived(Message msg, Object context) {
            Counter counter = (Counter) context;
            LogUtils.dTag(TAG, "Received message " + counter.toString()
                    + " with content: " + new String(msg.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET));

            counter.increment();
            try {
                String mess = new String(msg.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET);
                try {
                    // The payload is decoded twice, so text encoded twice comes out plain. For
                    // example, %257B becomes %7B and then {. If decoding fails, the text from
                    // before the failing step is parsed.
                    mess = URLDecoder.decode(mess,"UTF-8");
                    mess = URLDecoder.decode(mess,"UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Text that is not JSON throws here and is caught by the outer catch, so the
                    // message is still completed.
                    JSONObject jsonObject = new JSONObject(mess);
                    try {
                        // A missing upload_id or progress key throws JSONException, so such
                        // messages change nothing and post no event.
                        long upload_id = jsonObject.getLong("upload_id");
                        int progress = jsonObject.getInt("progress");
                        // The query and the write run on the thread that delivers this callback,
                        // not on the main thread.
                        List<StateMessageEntity> list = MyDatabase.Companion.getDataBase().getMessageDao().queryByUploadId(upload_id);
                        if (null != list && list.size() > 0) {
                            // Only the first row found for the upload id is updated. The row is
                            // then written back through insert with its new receive progress.
                            StateMessageEntity entity = list.get(0);
                            entity.setReceiveProgress(progress);
                            MyDatabase.Companion.getDataBase().getMessageDao().insert(entity);
                        }else{
                            //数据库中没有这条消息，通知界面刷新消息
                            EventBus.getDefault().post(new MessageCameraEvent(MessageCameraEvent.CaptureType.UPDATE_MESSAGE,null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every message is completed whatever the parse result, so IoT Hub does not deliver it
            // again.
            return IotHubMessageResult.COMPLETE;
        }
    }
}
