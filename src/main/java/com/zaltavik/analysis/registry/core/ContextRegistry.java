/*
 * Registers the connectivity receiver on the application context the first time a non-null context
 * arrives; later calls do nothing, and isRegistered reports whether that has happened.
 */
package com.zaltavik.analysis.registry.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zaltavik.analysis.network.connectivity.ConnectivityMonitor;

/**
 * Registers the SDK's receivers on the application context, once.
 */
public class ContextRegistry {
    private static final ContextRegistry instance = new ContextRegistry();
    private Context context;

    public static ContextRegistry getInstance() {
        return instance;
    }

    public synchronized boolean isRegistered() {
        return context != null;
    }

    public synchronized void register(Context ctx) {
        if (context != null || ctx == null) {
            return;
        }
        // The application context lives as long as the process, so the receiver is not tied to an
        // activity.
        context = ctx.getApplicationContext();
        context.registerReceiver(ConnectivityMonitor.getInstance(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
