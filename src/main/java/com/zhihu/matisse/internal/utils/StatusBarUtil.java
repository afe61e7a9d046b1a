/*
 * Returns the status bar height in pixels, read from the platform dimension status_bar_height,
 * falling back to the library's dp_25 dimension when that resource is missing or resolves to zero.
 */
package com.zhihu.matisse.internal.utils;

import android.content.Context;

import com.zhihu.matisse.R;

public class StatusBarUtil {

    public static int getStatusBarHeightCompat(Context context){
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }

        if (result > 0) {
            return result;
        }

        result = context.getResources().getDimensionPixelOffset(R.dimen.dp_25);

        return result;
    }

}
