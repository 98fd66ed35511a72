package com.fenbenix.sdk.account.base.utils;

import android.content.Context;

import com.zaltavik.sdk.ALYAnalysis;

/**
 * The device information that the account requests carry: the advertising id, read once at start
 * through the analytics SDK.
 */
public class DeviceInfoHelper {
    private static String gaid = "";

    public static void init(Context context) {
        String id = ALYAnalysis.getAid(context);
        gaid = id == null ? "" : id;
    }

    public static String getGaid() {
        return gaid;
    }
}
