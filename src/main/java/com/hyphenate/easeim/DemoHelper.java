package com.hyphenate.easeim;

import com.hyphenate.chat.EMClient;

/** Entry point of the IM part for the app's screens. */
public class DemoHelper {
    private static final DemoHelper INSTANCE = new DemoHelper();

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    /** Signs out of the IM service; unbindDeviceToken also drops this device's push binding there. */
    public void logout(boolean unbindDeviceToken) {
        EMClient.getInstance().logout(unbindDeviceToken);
    }
}
