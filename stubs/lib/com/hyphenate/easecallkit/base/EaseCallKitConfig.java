/*
 * Stand-in for the EaseCallKit call UI kit's settings (com.hyphenate.easecallkit), a call service
 * that can't be had here: the call engine's app id.
 */
package com.hyphenate.easecallkit.base;

public class EaseCallKitConfig {
    private String agoraAppId;

    public String getAgoraAppId() {
        return agoraAppId;
    }
}
