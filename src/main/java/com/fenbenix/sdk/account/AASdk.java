/*
 * Entry point the host app calls to drive the account SDK; every method is static and hands off to
 * LoginCenter and LoginUserManager. initSdk gives LoginCenter its context and product id, and also
 * saves the product id in shared preferences. The login and user center methods start screens, and
 * the setters register callbacks. The two getters answer from the current active login user, plus
 * a saved preference for the Facebook token.
 */
package com.fenbenix.sdk.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenbenix.sdk.account.activity.UserManagerActivity;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.DeviceInfoHelper;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.utils.AASUtils;

public class AASdk {
    public static void initSdk(Context context, String productId) {
        // Stops with IllegalAccessError before any state is touched when
        // AASUtils.analysisNewExists() reports false.
        if (!AASUtils.analysisNewExists()){
           throw new IllegalAccessError("no analysis sdk ");
        }
        DeviceInfoHelper.init(context);
        LoginCenter.resetContext(context);
        LoginCenter.setProductId(productId);
        //保存pdid值在本地
        SpHelper spHelper = new SpHelper(context , Constants.SP_NAME);
        // A null or empty productId never overwrites the saved value. First init with "p1" saves
        // it; a later init with "" keeps "p1" and logs no warning. The warning appears only when
        // nothing has ever been saved.
        if (productId != null && !productId.equals("")) {
            spHelper.putString(Constants.SP_PTDID , productId);
        }else{
            if (TextUtils.isEmpty(spHelper.getString(Constants.SP_PTDID))){
                Log.w("AccountLoginSdk","init sdk failed,missing productId ");
            }
        }
    }

    /**
     * 发起账号登录
     * @param context
     */
    public static void accountLogin(Context context) {
        LoginCenter.loginNow(context);
    }

    public static void accountLogin(Context context, boolean showGiveUp) {
        // The flag goes to LoginUserManager before the login flow starts, so it is in place when
        // that flow reads it.
        LoginUserManager.setReloginViewVisible(showGiveUp);
        accountLogin(context);
    }

    /**
     * 显示用户中心 UI
     * @param context
     */
    public static void showUserManagerUI(@NonNull Context context) {
        LoginCenter.checkScreenOrietation(context);
        Intent intent = new Intent(context , UserManagerActivity.class);
        // Needed because a non-Activity context, such as the application context, cannot start an
        // activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setAAUGgidCallback(@NonNull AASGgidCallback callback) {
        LoginCenter.setGgidLoginCallback(callback);
    }

    /*
    * 设置关闭用户中心时的回调
    * */
    public static void setAASCloseUserCenterCallBack(@NonNull AASCloseUserCenterCallBack callBack){
        LoginCenter.setAASCloseUserCenterCallBack(callBack);
    }

    public static void setAAUTokenCallback(@NonNull AASTokenCallback tokenLoginCallback) {
        LoginCenter.setTokenLoginCallback(tokenLoginCallback);
    }

    /**
     * 获取 Facebook 登录 token,如果返回为空，表示没有登录
     * @return
     */
    public static String getFacebookLoginedToken() {
        // With no active user the result is null even if a token is still saved in preferences.
        if (LoginUserManager.getCurrentActiveLoginUser() == null) {
            return null;
        }
        SpHelper spHelper = new SpHelper(LoginCenter.getContext() , Constants.SP_NAME);
        String token = spHelper.getString(Constants.SP_FACEBOOK_SUCCESS_TOKEN);
        // An empty saved token is returned as null, so callers only ever test for null.
        if (token == null || token.equals("")) {
            return null;
        } else {
            return token;
        }
    }
    /**
     * 获取已登录的 ggid, 为空表示未登录,非空表示本地已登录的 ggid
     * @return
     */
    public static String getLoginedGGid() {
        LoginUser activeUser =  LoginUserManager.getCurrentActiveLoginUser();
        if (activeUser != null) {
            // A user can be present but not logged in now; that case also gives null.
            if (activeUser.isNowLogined) {
                return LoginUserManager.getCurrentGGID();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static void setGPLoginVisible(boolean googlePlayLoginVisible){
        LoginUserManager.setIsGpLoginVisible(googlePlayLoginVisible);
    }
}
