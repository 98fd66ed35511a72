package com.fenbenix.sdk.account.third;

/**
 * The result of a third-party unbind; the throwable may be null when the server refused.
 */
public interface ThirdSdkUnbindCallback {
    void onSuccess(String result);

    void onFail(Throwable throwable, int code);
}
