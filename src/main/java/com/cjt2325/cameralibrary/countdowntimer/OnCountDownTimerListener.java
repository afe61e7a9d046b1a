/*
 * Countdown callbacks: each tick with the time remaining, then finish.
 */
package com.cjt2325.cameralibrary.countdowntimer;

public interface OnCountDownTimerListener {
    void onFinish();

    void onTick(long millisUntilFinished);
}
