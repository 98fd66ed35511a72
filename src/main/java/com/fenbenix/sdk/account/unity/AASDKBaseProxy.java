/*
 * Keeps the host Activity for the Unity bridge in a static weak reference, so the proxy does not
 * keep an Activity alive once the system releases it. setsActivity ignores null and replaces any
 * reference already held. getActivity returns null when nothing was set or the referent was
 * collected. getCurrentActivity is a separate fallback that reads the framework's ActivityThread
 * internals by reflection to find an Activity that is not paused.
 */
package com.fenbenix.sdk.account.unity;

import android.app.Activity;

import com.fenbenix.sdk.account.base.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class AASDKBaseProxy {
    protected final static String TAG = "UPProxy ===>";
    private static WeakReference<Activity> sActivity;

    protected static Activity getActivity() {
        if (sActivity == null) {
            return null;
        }
        return sActivity.get();
    }

    protected static void setsActivity(Activity activity) {
        // A null argument leaves the current reference in place rather than clearing it.
        if (activity == null) {
            return;
        }
        if (sActivity != null) {
            sActivity.clear();
        }
        sActivity = new WeakReference<Activity>(activity);
    }

    protected static void unityLogi(String msg) {
        LogUtils.i("unityLogi:"+msg);
    }

    public static Activity getCurrentActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so invoke takes a null receiver.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // Each value of mActivities is a per-activity record whose paused and activity fields
            // are read below.
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first record with paused false wins; with several such records, the map's
                // iteration order decides which one is returned.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no record is unpaused or when any reflective step throws.
        return null;
    }
}
