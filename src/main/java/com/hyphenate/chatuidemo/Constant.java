package com.hyphenate.chatuidemo;

import android.app.Application;

/** IM call credentials of the signed-in user and whether the IM sign-in succeeded. */
public class Constant {
    public static Application application;
    public static String IM_CALL_TYPE = "";
    public static String IM_USER_NAME = "";
    public static String IM_USER_PWD = "";
    public static boolean login_im_success;
}
