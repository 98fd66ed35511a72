package com.fenbenix.sdk.account.third;

import com.fenbenix.sdk.account.data.user.LoginUser;

/**
 * The result of a third-party login or bind.
 */
public interface ThirdSdkLoginCallback {
    void onLoginSuccess(LoginUser loginUser);

    void onLoginFailed(int code);
}
