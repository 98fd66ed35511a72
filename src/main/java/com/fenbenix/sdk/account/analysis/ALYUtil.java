/*
 * Guards each analytics call behind a one-time check that ALYAnalysis can be loaded. When it can,
 * the call is forwarded to ALYImpl; otherwise nothing happens, and getOpenId returns null.
 */
package com.fenbenix.sdk.account.analysis;

import com.fenbenix.sdk.account.business.LoginCenter;

import java.util.Map;

public class ALYUtil {
    private static final String CLASS_ALY = "com.zaltavik.sdk.ALYAnalysis";
    /**
     * A value of -1 means not yet checked, 0 means absent and 1 means present. Once set to 0 or 1,
     * it is never tested again.
     */
    private static int exist = -1;

    public static String getOpenId() {
        if (hasAlyClass()) {
            return ALYImpl.getOpenId(LoginCenter.getContext());
        }

        // Callers must handle this null, which comes back whenever the analytics class is missing.
        return null;
    }

    public static void log(String event) {
        if (hasAlyClass()) {
            ALYImpl.logEvent(event);
        }
    }

    public static void log(String event, String label) {
        if (hasAlyClass()) {
            ALYImpl.logEvent(event, label);
        }
    }

    public static void log(String event, Map<String, String> attributes) {
        if (hasAlyClass()) {
            ALYImpl.logEvent(event, attributes);
        }
    }

    // Checks once whether the analytics SDK is on the classpath and caches the result
    private static boolean hasAlyClass() {
        if (exist < 0) {
            try {
                Class.forName(CLASS_ALY);
                exist = 1;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exist = 0;
            }
        }
        return exist == 1;
    }
}
