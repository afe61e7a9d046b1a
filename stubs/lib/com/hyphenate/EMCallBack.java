/*
 * Stand-in for the Hyphenate IM SDK's callback (com.hyphenate), whose SDK loads native code that
 * can't run here: the result of an IM call such as a sign-in.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
