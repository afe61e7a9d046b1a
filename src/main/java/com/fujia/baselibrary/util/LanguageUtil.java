package com.fujia.baselibrary.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Notices a change of the phone's language since the last screen was created; then the app
 * restarts at the given screen so that every screen shows the new language.
 */
public class LanguageUtil {
    private static final String KEY = "language";

    public static boolean isLanguageChanged(Activity activity, Class<?> home) {
        SharedPreferences sp = activity.getSharedPreferences(KEY, Activity.MODE_PRIVATE);
        String now = Locale.getDefault().toLanguageTag();
        String last = sp.getString(KEY, null);
        sp.edit().putString(KEY, now).apply();
        if (last == null || last.equals(now)) return false;
        activity.startActivity(new Intent(activity, home).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return true;
    }
}
