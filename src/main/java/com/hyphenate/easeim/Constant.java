package com.hyphenate.easeim;

import android.app.Application;

/** Values of the IM part shared by its classes. */
public class Constant {
    public static Application application;
    /** Id of this device at the cloud (frame-side request signer). */
    public static int ID;
    /** Secret the frame-side request signer appends before hashing. */
    public static String GENERATE_SECRET = "";
}
