package com.fenbenix.sdk.account;

/**
 * Result of an automatic login, with the player's game guest id (ggid) and login mode.
 */
public interface AASGgidCallback {
    void onGameGuestIdLoginSuccess(String ggid, int mode);

    void onGameGuestIdLoginFailed(int errorCode, String message);
}
