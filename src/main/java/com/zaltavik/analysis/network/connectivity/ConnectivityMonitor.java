/*
 * A single shared receiver reads the active network on each broadcast and tells every registered
 * listener whether it is connected and whether that changed since the last broadcast. The listener
 * list is guarded by its own lock; callbacks run on a copy, outside it.
 */
package com.zaltavik.analysis.network.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the system's connectivity broadcasts (registered by ContextRegistry) and passes each
 * change to its listeners.
 */
public class ConnectivityMonitor extends BroadcastReceiver {
    private static final ConnectivityMonitor instance = new ConnectivityMonitor();
    private final List<ConnectivityListener> listeners = new ArrayList<>();
    /**
     * Null until the first broadcast, so that one always counts as a change.
     */
    private Boolean lastConnected;

    public static ConnectivityMonitor getInstance() {
        return instance;
    }

    public void addListener(ConnectivityListener listener) {
        synchronized (listeners) {
            // Null and already added listeners are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ConnectivityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // Example: a first connected broadcast gives (true, true), a second one (true, false),
        // then a disconnected one (false, true).
        boolean changed = lastConnected == null || lastConnected != connected;
        lastConnected = connected;
        List<ConnectivityListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (ConnectivityListener listener : copy) {
            listener.onConnectivityChanged(connected, changed);
        }
    }
}
