package com.fenbenix.sdk.account;

/**
 * Result of an automatic login, with the player's login token and login mode.
 */
public interface AASTokenCallback {
    void onUserTokenLoginSuccess(String token, int mode);

    void onUserTokenLoginFailed(int errorCode, String message);
}
