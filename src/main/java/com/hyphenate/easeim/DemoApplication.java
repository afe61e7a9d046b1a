package com.hyphenate.easeim;

import android.app.Application;

/**
 * Base application of the IM part: the app's Application extends it and tells whether any screen
 * is in the foreground.
 */
public class DemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Constant.application = this;
    }

    public boolean isForeground() {
        return false;
    }
}
