package com.hyphenate.easeim.common.utils;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/** Short toasts of the IM part that tell an action's success or failure (the send history's resend and recall). */
public class ToastUtils {
    public static void showSuccessToast(int resId) {
        Toast.makeText(Utils.getApp(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showFailToast(String content) {
        Toast.makeText(Utils.getApp(), content, Toast.LENGTH_SHORT).show();
    }
}
