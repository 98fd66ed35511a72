/*
 * Static pass-throughs to ALYAnalysis. Keeping every reference to that class here lets ALYUtil
 * check that it exists before this class is touched.
 */
package com.fenbenix.sdk.account.analysis;

import android.content.Context;

import com.zaltavik.sdk.ALYAnalysis;

import java.util.Map;

final class ALYImpl {

    public static String getOpenId(Context context) {
        return ALYAnalysis.getOpenId(context);
    }

    public static void logEvent(String event) {
        ALYAnalysis.log(event);
    }

    public static void logEvent(String event, String label) {
        ALYAnalysis.log(event, label);
    }

    public static void logEvent(String event, Map<String, String> attributes) {
        ALYAnalysis.log(event, attributes);
    }
}
