package com.zaltavik.analysis.sdk.api;

/**
 * Told the user id that the server gave this device.
 */
public interface GetUerIdListener {
    void onSuccess(String userId);
}
