/*
 * Wraps android.util.Log with a global minimum level and splits oversized messages into chunks.
 * Every public method goes through the synchronized printLog. It drops messages below the static
 * level. Otherwise it prints one line tagged with the caller's method, file and line, or, for
 * messages over the chunk size, a start marker, the chunks and an end marker. The caller's
 * location is read at a fixed stack depth, so the call chain from public method to printLog to
 * print or the marker methods must keep its current depth.
 */
package com.zhihu.matisse.internal.utils;

import android.util.Log;

public class EasyLog {

    /**
     * Chunk size in chars; for example a 7000-char message is logged as 3072, 3072 and 856 chars.
     */
    private static final int MAX_LENGTH = 3 * 1024;

    public static final String TAG = "EasyLog";

    public enum Level {
        D, I, W, E, CLOSE
    }

    /**
     * Global threshold shared by all callers; setting CLOSE silences every public method, since
     * they only pass D through E, whose ordinals are all lower.
     */
    public static Level level = Level.D;

    public static boolean isPrint(Level level) {
        return level.ordinal() >= EasyLog.level.ordinal();
    }

    public static void d(String msg) {
        printLog(Level.D, TAG, msg);
    }

    public static void i(String msg) {
        printLog(Level.I, TAG, msg);
    }

    public static void w(String msg) {
        printLog(Level.W, TAG, msg);
    }

    public static void e(String msg) {
        printLog(Level.E, TAG, msg);
    }

    public static void d(String tag, String msg) {
        printLog(Level.D, tag, msg);
    }

    public static void i(String tag, String msg) {
        printLog(Level.I, tag, msg);
    }

    public static void w(String tag, String msg) {
        printLog(Level.W, tag, msg);
    }

    public static void e(String tag, String msg) {
        printLog(Level.E, tag, msg);
    }

    /**
     * Synchronized so that the marker and chunk lines of one long message are not interleaved with
     * lines from another EasyLog call on another thread.
     */
    private static synchronized void printLog(Level level, String tag, String msg) {
        if (!isPrint(level)) {
            return;
        }
        switch (level) {
            case D:
                // A null message takes the short path, where string concatenation in print turns
                // it into the text "null".
                if (msg != null && msg.length() > MAX_LENGTH) {
                    printStart(Log.DEBUG, tag);
                    // A message of exactly 3072 chars never reaches this branch; inside it, the
                    // loop leaves a remainder of 1 to 3072 chars for the final call.
                    while (msg.length() > MAX_LENGTH) {
                        String currentMsg = msg.substring(0, MAX_LENGTH);
                        msg = msg.substring(MAX_LENGTH);
                        Log.d(tag, currentMsg);
                    }
                    // Chunk lines carry no source location; only the start and end markers do.
                    Log.d(tag, msg);
                    printEnd(Log.DEBUG, tag);
                } else {
                    print(Log.DEBUG, tag, msg);
                }
                break;
            case I:
                if (msg != null && msg.length() > MAX_LENGTH) {
                    printStart(Log.INFO, tag);
                    while (msg.length() > MAX_LENGTH) {
                        String currentMsg = msg.substring(0, MAX_LENGTH);
                        msg = msg.substring(MAX_LENGTH);
                        Log.i(tag, currentMsg);
                    }
                    Log.i(tag, msg);
                    printEnd(Log.INFO, tag);
                } else {
                    print(Log.INFO, tag, msg);
                }
                break;
            case W:
                if (msg != null && msg.length() > MAX_LENGTH) {
                    printStart(Log.WARN, tag);
                    while (msg.length() > MAX_LENGTH) {
                        String currentMsg = msg.substring(0, MAX_LENGTH);
                        msg = msg.substring(MAX_LENGTH);
                        Log.w(tag, currentMsg);
                    }
                    Log.w(tag, msg);
                    printEnd(Log.WARN, tag);
                } else {
                    print(Log.WARN, tag, msg);
                }
                break;
            case E:
                if (msg != null && msg.length() > MAX_LENGTH) {
                    printStart(Log.ERROR, tag);
                    while (msg.length() > MAX_LENGTH) {
                        String currentMsg = msg.substring(0, MAX_LENGTH);
                        msg = msg.substring(MAX_LENGTH);
                        Log.e(tag, currentMsg);
                    }
                    Log.e(tag, msg);
                    printEnd(Log.ERROR, tag);
                } else {
                    print(Log.ERROR, tag, msg);
                }
                break;
            default:
                break;
        }
    }

    // Stack index 6 points at the code that called the public log method.
    private static void print(int priority, String tag, String msg) {
        Log.println(priority, tag, msg + "    >>>" + getSourceLinks(6));
    }

    private static void printStart(int priority, String tag) {
        Log.println(priority, tag, "超长Log打印：开始 ------------------------------ >>>" + getSourceLinks(6));
    }

    private static void printEnd(int priority, String tag) {
        Log.println(priority, tag, "超长Log打印：结束 ------------------------------ >>>" + getSourceLinks(6));
    }

    private static String getNameFromTrace(StackTraceElement[] stack, int index) {
        StringBuilder sb = new StringBuilder();
        // If the stack is shallower than the index, the result is empty and the line ends with a
        // bare ">>>".
        if (stack != null && stack.length > index) {
            StackTraceElement element = stack[index];
            // Produces text like method(File.java:42); a frame without file info contributes
            // "null" for the file name.
            sb.append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")");
        }
        return sb.toString();
    }

    private static String getSourceLinks(int index) {
        // Any failure while reading the stack yields an empty suffix, so the message is still
        // logged.
        try {
            return getNameFromTrace(Thread.currentThread().getStackTrace(), index);
        } catch (Throwable ignored) {
        }
        return "";
    }

}
