/*
 * Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg, not served): the return codes of
 * FFmpeg.execute and the output of the last command.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    static String lastCommandOutput = "";

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput);
    }
}
