/*
 * Reports the outcome of an operation: a failure passes a code and a message, and a success passes
 * no data.
 */
package com.calmevio.smartphoto.http.common;

public interface CallBack {

    public void onFailure(String code, String message);

    public void onSuccess();
}
