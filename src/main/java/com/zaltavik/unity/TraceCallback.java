package com.zaltavik.unity;

/**
 * Sends an SDK answer back to the game.
 */
public interface TraceCallback {
    void sendCallback(String event, String data, String extra);
}
