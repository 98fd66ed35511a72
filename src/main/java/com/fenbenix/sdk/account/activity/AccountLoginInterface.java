package com.fenbenix.sdk.account.activity;

import com.fenbenix.sdk.account.data.user.LoginUser;

/**
 * Told the result of a login started on a screen.
 */
public interface AccountLoginInterface {
    void onUserLoginSuccessed(LoginUser loginUser);

    void onUserLoginFailed(int errorCode);
}
