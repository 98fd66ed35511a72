/*
 * Wraps one private SharedPreferences file, named by the caller, in typed getters and setters.
 */
package com.zaldavan.sdk.cservice.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file of the customer service SDK.
 */
public class SpHelper {
    private final SharedPreferences preferences;

    public SpHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // failed write is never reported.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as "", never null.
        return preferences.getString(key, "");
    }
}
