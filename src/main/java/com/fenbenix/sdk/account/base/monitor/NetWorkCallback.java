package com.fenbenix.sdk.account.base.monitor;

/**
 * A callback for network change
 *
 */
public interface NetWorkCallback {
    void onNetWorkChanged(boolean available, boolean isMobileNet);
}
