/*
 * Stand-in for the EaseCallKit call UI kit (com.hyphenate.easecallkit), a video/voice call service
 * that can't be had here: it places no call, it records the last invitation asked for.
 */
package com.hyphenate.easecallkit;

import com.hyphenate.easecallkit.base.EaseCallKitConfig;

import java.util.Map;

public class EaseCallKit {
    private static final EaseCallKit INSTANCE = new EaseCallKit();
    private EaseCallKitConfig callKitConfig;
    /** The last invitation: the users called, its extra attributes, the call type (0 video, 1 voice) and flag. */
    public String[] invitedUsers;
    public Map<String, Object> inviteExt;
    public int inviteCallType;
    public int inviteFlag;

    public static EaseCallKit getInstance() {
        return INSTANCE;
    }

    /** Null until the kit is set up, which nothing here does. */
    public EaseCallKitConfig getCallKitConfig() {
        return callKitConfig;
    }

    public void startInviteMultipleCall(String[] users, Map<String, Object> ext, int callType, int flag) {
        invitedUsers = users;
        inviteExt = ext;
        inviteCallType = callType;
        inviteFlag = flag;
    }
}
