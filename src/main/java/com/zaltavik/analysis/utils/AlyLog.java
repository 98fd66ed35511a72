/*
 * Wraps android.util.Log at four levels under one fixed tag, silently dropping null messages
 * instead of passing them on.
 */
package com.zaltavik.analysis.utils;

import android.util.Log;

public class AlyLog {
    private static final String TAG = "<Analytics Android>_4006";

    public static void info(String text) {
        if (text != null)
            Log.i(TAG, text);
    }

    public static void debug(String text) {
        if (text != null)
            Log.d(TAG, text);
    }

    public static void warn(String text) {
        if (text != null)
            Log.w(TAG, text);
    }

    public static void error(String text) {
        if (text != null)
            Log.e(TAG, text);
    }
}
