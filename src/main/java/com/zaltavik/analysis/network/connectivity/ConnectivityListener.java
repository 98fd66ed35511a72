package com.zaltavik.analysis.network.connectivity;

/**
 * Told when the device's network comes or goes.
 */
public interface ConnectivityListener {
    /**
     * @param connected whether a network is connected now
     * @param changed   whether that differs from the state last seen
     */
    void onConnectivityChanged(boolean connected, boolean changed);
}
