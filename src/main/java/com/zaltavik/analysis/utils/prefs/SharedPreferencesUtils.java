/*
 * Keeps one process-wide SharedPreferences file, named from AppConstants.PREFS_NAME_PREFIX plus
 * the app tag, behind static getters and setters. init must run before the other calls. Until then
 * every write is dropped silently, and every read returns a fallback without touching storage:
 * empty string, false or the given default, or zero. Writes use apply, so they are queued for disk
 * in the background rather than committed before the call returns.
 */
package com.zaltavik.analysis.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.utils.AppUtil;

/**
 * SharedPreferences 工具类
 *
 */
public class SharedPreferencesUtils {

    /**
     * Null until init assigns it; a later init call replaces it, after which all methods use the
     * newly named file.
     */
    private static SharedPreferences sharedPreferences;

    public static void init (Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = context.getSharedPreferences(AppConstants.PREFS_NAME_PREFIX + AppUtil.getAppTag(context) , Context.MODE_PRIVATE);
    }

    public static boolean isInitialized() {
        if (sharedPreferences == null) {

            return false;
        }
        return true;
    }

    public static void setString(String tag, String value) {
        putString(tag, value);
    }

    public static void putString(String tag, String value) {
        if (!isInitialized()) {

            return ;
        }

        Editor editor = sharedPreferences.edit();
        editor.putString(tag, value);
        editor.apply();
    }

    /**
     * The two misses differ: before init this returns "", but after init a missing key returns
     * null, so callers must handle both.
     */
    public static String getString(String tag) {
        if (!isInitialized()) {

            return "";
        }

        return sharedPreferences.getString(tag, null);
    }

    public static boolean contains (String tag) {
        if (!isInitialized()) {

            return false;
        }

        return sharedPreferences.contains(tag);
    }

    public static void putBoolean(String tag, boolean value) {
        if (!isInitialized()) {

            return;
        }

        Editor editor = sharedPreferences.edit();
        editor.putBoolean(tag, value);
        editor.apply();
    }

    /**
     * Same as getBoolean(tag, false), so an absent key, a stored false and uninitialised
     * preferences all read as false.
     */
    public static boolean getBoolean(String tag) {
        return getBoolean(tag, false);
    }

    public static boolean getBoolean(String tag, boolean defValue) {
        if (!isInitialized()) {

            return defValue;
        }

        return sharedPreferences.getBoolean(tag, defValue);
    }

    public static void putInt(String tag, int value) {
        if (!isInitialized()) {

            return;
        }
        Editor editor = sharedPreferences.edit();
        editor.putInt(tag, value);
        editor.apply();
    }

    public static int getInt(String tag) {
        if (!isInitialized()) {

            return 0;
        }

        // A stored 0 and an absent key both read as 0; use contains to tell them apart.
        return sharedPreferences.getInt(tag, 0);
    }

    public static void putLong(String tag, long value) {
        if (!isInitialized()) {

            return ;
        }

        Editor editor = sharedPreferences.edit();
        editor.putLong(tag, value);
        editor.apply();
    }

    public static long getLong(String tag) {
        if (!isInitialized()) {

            return 0;
        }

        // As with getInt, 0L is returned both for a missing key and before init.
        return sharedPreferences.getLong(tag, 0);
    }
}
