/*
 * Stand-in for the Hyphenate IM SDK's client (com.hyphenate.chat), whose SDK loads native code and
 * signs in to an IM service that can't be had here. It checks the credentials against nothing remote:
 * non-empty ones sign in (recorded as the current user), empty ones fail; logout forgets the user.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(TextUtils.isEmpty(username) ? 101 : 102, "empty user name or password");
            return;
        }
        currentUser = username;
        callback.onSuccess();
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    /** The signed-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }
}
