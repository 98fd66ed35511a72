/*
 * Keeps one activity in a static weak reference for subclasses, and can find an unpaused activity
 * by reading the framework's activity thread through reflection. Because the reference is weak,
 * getActivity may return null once the activity is collected, so every caller must check the
 * result.
 */
package com.zaltavik.unity;

import android.app.Activity;
import android.util.Log;

import com.zaltavik.analysis.strings.AppConstants;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ActivityHolder {

	protected final static String TAG = "UPProxy ===>";
	private static WeakReference<Activity> activityRef;

	protected static Activity getActivity() {
		return activityRef == null ? null : activityRef.get();
	}

	protected static void setActivity(Activity activity) {
		// A null argument returns early, so an existing reference is kept rather than cleared.
		if (activity == null) {
			return;
		}
		if (activityRef != null) {
			activityRef.clear();
		}
		activityRef = new WeakReference<Activity>(activity);
	}

	protected static void logInfo(String tag, String content) {
		// The tag argument is put in front of the content; the log tag itself is always TAG.
		Log.i(TAG, tag + content);
	}

	/**
	 * 通过反射找到第一个未暂停的Activity。
	 */
	public static Activity getCurrentActivity() {
		try {
			// Gets the activity thread from its static accessor, then reads its private map of
			// activity records; the first record, in map order, whose paused flag is false
			// supplies the result. Any reflection failure, or no unpaused record, yields null.
			Class activityThreadClass = Class.forName(AppConstants.ACTIVITY_THREAD_CLASS);
			Object activityThread = activityThreadClass.getMethod(AppConstants.ACTIVITY_THREAD_METHOD).invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField(AppConstants.ACTIVITIES_FIELD);
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(activityThread);
			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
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
		return null;
	}
}
