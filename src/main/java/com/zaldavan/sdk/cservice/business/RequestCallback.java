package com.zaldavan.sdk.cservice.business;

/**
 * Result of a customer service request, called on a worker thread.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFail(String message, int errorCode);
}
