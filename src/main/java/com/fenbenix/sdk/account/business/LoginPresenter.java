package com.fenbenix.sdk.account.business;

import com.fenbenix.sdk.account.data.user.LoginUser;

public interface LoginPresenter {

    /**
     * 游客登录接口
     * @param loginUser
     */
    void guestLogin(LoginUser loginUser);

    void accountRegistOrBind(String userName, String password,String bind);

    /**
     * 账号 密码登录
     * @param userName
     * @param password
     */
    void accountLogin(String userName, String password);
}
