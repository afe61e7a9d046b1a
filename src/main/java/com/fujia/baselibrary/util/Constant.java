package com.fujia.baselibrary.util;

/** State of the home screen's video header shared between player and picker fragments. */
public class Constant {
    /** State of the video header that a new video grid resumes from; 2 = playing, -1 = none. */
    public static int currentState = -1;
    public static long seekToInAdvance;
    /** Path of the video last tapped in the video grid. */
    public static String currentPath = "";
}
