/*
 * Control operations for a timer: start, pause, resume, reset and stop.
 */
package com.cjt2325.cameralibrary.countdowntimer;

public interface ITimerSupport {
    void pause();

    void reset();

    void resume();

    void start();

    void stop();
}
