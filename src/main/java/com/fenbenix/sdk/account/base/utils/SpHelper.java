/*
 * Wraps one private SharedPreferences file opened by name.
 */
package com.fenbenix.sdk.account.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file; a missing string reads as "".
 */
public class SpHelper {
    private final SharedPreferences preferences;

    public SpHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply updates the values in memory at once and writes them to disk in the background,
        // reporting no result.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A key that was never written, or was removed, reads as "" rather than null.
        return preferences.getString(key, "");
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
