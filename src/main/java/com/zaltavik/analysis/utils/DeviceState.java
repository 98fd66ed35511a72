/*
 * Answers whether the device is charging, reading the battery state afresh on each call.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The device's power state, read from the sticky battery broadcast.
 */
public class DeviceState {
    private final Context context;

    private DeviceState(Context context) {
        // Keeps the application context, so no activity is held.
        this.context = context.getApplicationContext();
    }

    public static DeviceState getInstance(Context context) {
        return new DeviceState(context);
    }

    public boolean isCharging() {
        // A null receiver only returns the last sticky battery intent without registering
        // anything. When there is none, status is -1 and the answer is false; a full battery
        // counts as charging.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
