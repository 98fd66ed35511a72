package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the engine is not rebuilt here): it holds what the SDKs'
 * Unity bridges look up by reflection, the static current activity and an instance method
 * UnitySendMessage, and keeps each message it is sent so that a host can print or read it.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as {gameObject, methodName, message}, in the order they came. */
    public final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, methodName, message});
        }
    }
}
