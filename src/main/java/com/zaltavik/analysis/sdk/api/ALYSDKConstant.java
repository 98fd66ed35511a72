package com.zaltavik.analysis.sdk.api;

/**
 * Switches of the analytics SDK. debugMode: set by enalbeDebugMode and at start; debugEnabled:
 * detailed logging, on when the debug marker file exists in external storage.
 */
public class ALYSDKConstant {
    public static volatile boolean debugMode;
    public static volatile boolean debugEnabled;
}
