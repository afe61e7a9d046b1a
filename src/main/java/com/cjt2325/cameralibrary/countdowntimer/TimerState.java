/*
 * States a countdown timer can be in: running, paused, finished.
 */
package com.cjt2325.cameralibrary.countdowntimer;

public enum TimerState {
    START,
    PAUSE,
    FINISH
}
