package com.fenbenix.sdk.account.base.utils;

/**
 * Log entry points for levels i and w; output is disabled
 *
 */

public class LogUtils {
    private static final String TAG = "AccountLoginSdk";

    public static void i(String msg) {
    }

    public static void w(String msg, Throwable tr) {
    }
}
