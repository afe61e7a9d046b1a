/*
 * Retries an EMClient login every 30 seconds until the shared Constant.login_im_success flag
 * becomes true. startLoopLogin runs an RxJava interval on the io scheduler, and each tick either
 * stops the loop or calls EMClientLogin with credentials read from Constant. The login callback
 * sets the flag, which the next tick reads.
 */
package com.hyphenate.easeim.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.Constant;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class EMClientUtil {
    private String TAG = EMClientUtil.class.getSimpleName();
    private static EMClientUtil mInstance;
    /**
     * Non-null only while a loop runs, so it blocks a second loop; stopLoopLogin clears it.
     */
    private Disposable loginDisposable;

    public EMClientUtil() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static EMClientUtil getInstance() {
        if (mInstance == null) {
            synchronized (EMClientUtil.class) {
                if (mInstance == null) {
                    mInstance = new EMClientUtil();
                }
            }
        }
        return mInstance;
    }

    public void startLoopLogin() {
        if (loginDisposable != null) {
            return;
        }

        if (Constant.login_im_success) {
            return;
        }

        // The first tick comes after 30 seconds, not at once, so attempts fall at 30, 60, 90
        // seconds and so on.
        loginDisposable = Observable.interval(30, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        if (Constant.login_im_success) {
                            stopLoopLogin();
                        } else {
                            EMClientLogin();
                        }
                    }
                });
    }

    public void stopLoopLogin() {
        if (loginDisposable != null) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
    }

    private void EMClientLogin() {
        String username = Constant.IM_USER_NAME;
        String password = Constant.IM_USER_PWD;
        Log.d(TAG, "环信登录：" + username);
        // Empty credentials skip only this tick; the loop retries on the next one.
        if (TextUtils.isEmpty(username)) {
            Log.w(TAG, "环信登录：" + "用户名等于空");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Log.w(TAG, "环信登录：" + "密码为空");
            return;
        }

        EMClient.getInstance().login(username, password, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                Log.i(TAG, "环信登录成功：");
                Constant.login_im_success = true;
            }

            @Override
            public void onError(int code, String error) {
                // For code 200 the client logs out first, and the flag is set false on every error
                // so the next tick tries again.
                if (code == 200) {
                    EMClient.getInstance().logout(true);
                }
                Log.w(TAG, "环信登录失败:" + code + ":" + error);
                Constant.login_im_success = false;
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
