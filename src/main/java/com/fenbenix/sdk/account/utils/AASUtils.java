package com.fenbenix.sdk.account.utils;

/**
 * Checks for the analytics SDK, which the account SDK needs to start.
 */
public class AASUtils {

    public static boolean analysisNewExists() {
        try {
            Class.forName("com.zaltavik.sdk.ALYAnalysis");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
