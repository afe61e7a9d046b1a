/*
 * Stand-in for EasyHttp's upload listener (com.hjq.http, not served). All calls come on the main
 * thread: progress while the body is sent, then success or failure, then onEnd in either case.
 */
package com.hjq.http.listener;

import okhttp3.Call;

public interface OnUpdateListener<T> {
    void onProgress(int progress, long updateByte, long totalByte);

    void onSucceed(T result);

    void onFail(Exception e);

    void onEnd(Call call);
}
