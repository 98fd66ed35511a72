package com.fenbenix.sdk.account.business;

/**
 * Result of an account request; may be called on a worker thread.
 */
public interface LoginRequestCallback<T> {
    void onSuccess(T result);

    /** The throwable may be null when the server refused with a code. */
    void onFail(Throwable throwable, int code);
}
