package com.zaltavik.analysis.utils;

import android.util.Log;

public class AlyLog {
    private static final String label_prod = "<Analytics Android>_4006";

    /**
     * Null text is skipped, and every message shares one fixed tag.
     */
    public static void info(String text) {
        if (text != null)
            Log.i(label_prod, text);
    }

    public static void debug(String text) {
        if (text != null)
            Log.d(label_prod, text);
    }

    public static void warn(String text) {
        if (text != null)
            Log.w(label_prod, text);
    }

    public static void error(String text) {
        if (text != null)
            Log.e(label_prod, text);
    }
}
