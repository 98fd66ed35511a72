package com.fenbenix.sdk.account.listener;

/**
 * The last account was deleted from the login history.
 */
public interface UserHistoryListener {
    void onHistoryCleared();
}
