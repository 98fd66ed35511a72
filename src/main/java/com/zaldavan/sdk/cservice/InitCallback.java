package com.zaldavan.sdk.cservice;

/**
 * The result of CServiceSdk.initSdk.
 */
public interface InitCallback {
    void onInitSuccess();

    void onInitFailed(String reason);
}
