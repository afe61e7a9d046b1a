package com.fujia;

import android.app.Application;

/** The application, for the base library's code. */
public class BaseApplication {
    public static Application application;
}
