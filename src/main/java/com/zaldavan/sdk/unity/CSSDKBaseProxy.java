package com.zaldavan.sdk.unity;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The Unity bridge's base: the game's activity (held weakly), the bridge's log, the lookup of
 * the resumed activity, and the extra-message JSON of the game.
 */
public class CSSDKBaseProxy {
    protected final static String TAG = "CSSDKProxy ===>";
    private static WeakReference<Activity> sActivity;

    protected static Activity getActivity() {
        return sActivity == null ? null : sActivity.get();
    }

    /** Null clears the activity. */
    protected static void setsActivity(Activity activity) {
        sActivity = activity == null ? null : new WeakReference<>(activity);
    }

    protected static void unityLogi(String msg) {
        if (BuildConfig.DEV_UNITY_LOG) {
            Log.i(TAG, msg);
        }
    }

    /** The activity that ActivityThread holds as not paused, or null. */
    protected static Activity getCurrentActivity() {
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            Object current = thread.getMethod("currentActivityThread").invoke(null);
            Field field = thread.getDeclaredField("mActivities");
            field.setAccessible(true);
            for (Object record : ((Map<?, ?>) field.get(current)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Exception e) {
            unityLogi("getCurrentActivity: " + e);
        }
        return null;
    }

    /**
     * The game sends {"array":[{"k":"key","v":"value"}, ...]}; pairs with an empty key or value
     * are left out. Unreadable JSON gives an empty map.
     */
    protected static HashMap<String, String> convertJsonToMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                JSONObject pair = array.getJSONObject(i);
                String key = pair.optString("k");
                String value = pair.optString("v");
                if (!key.isEmpty() && !value.isEmpty()) {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            unityLogi("convertJsonToMap: " + e);
        }
        return map;
    }
}
