package com.fenbenix.sdk.account.request;

/**
 * Result of an HTTP request, called on the request's worker thread.
 */
public interface HttpCallback<T> {
    void onResponseSuccess(T result);

    void onResponedFail(Throwable throwable, int code);
}
