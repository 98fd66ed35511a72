/*
 * Writes info and warning lines to the Android log under one shared tag; String.valueOf makes a
 * null message print as the text "null".
 */
package com.zaldavan.sdk.cservice.base.utils;

import android.util.Log;

/**
 * Logs of the customer service SDK.
 */
public class LogUtils {
    private static final String TAG = "CServiceSdk";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable throwable) {
        Log.w(TAG, String.valueOf(msg), throwable);
    }
}
