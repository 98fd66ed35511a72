package com.fenbenix.sdk.account;

/**
 * Told when the user centre closes.
 */
public interface AASCloseUserCenterCallBack {
    void onClosed();
}
