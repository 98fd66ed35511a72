package com.fenbenix.sdk.account.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenbenix.sdk.account.AASCloseUserCenterCallBack;
import com.fenbenix.sdk.account.AASGgidCallback;
import com.fenbenix.sdk.account.AASTokenCallback;
import com.fenbenix.sdk.account.activity.AccountLoginActivity;
import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.DeviceInfoHelper;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.third.FacebookLoginSdk;
import com.fenbenix.sdk.account.third.GooglePlayLoginSdk;
import com.fenbenix.sdk.account.third.ThirdLoginSdkDelegate;
import com.fenbenix.sdk.account.third.TwitterLoginSdk;
import com.fenbenix.sdk.account.third.ult.FBUltLoginSdk;

import java.util.Arrays;
import java.util.List;

/**
 * Runs the login and holds what the account SDK shares: the product id, the context, the
 * callbacks. A player stored on this device logs in again with its game guest id; otherwise the
 * login screen lets the player choose. Results reach the ggid and token callbacks on the main
 * thread.
 */
public class LoginCenter {
    private static final int MODE_GUEST = 1;
    private static String productId;
    private static Context context;
    private static AASGgidCallback ggidLoginCallback;
    private static AASTokenCallback tokenLoginCallback;
    private static AASCloseUserCenterCallBack closeUserCenterCallBack;
    private static boolean freshUserManagerUI;
    private static boolean landscape;
    private static String fbName;

    public static void setProductId(String id) {
        productId = id;
    }

    /** The product id given at start, or else the one saved by an earlier start. */
    public static String getProductId() {
        if (TextUtils.isEmpty(productId) && context != null) {
            productId = new SpHelper(context, Constants.SP_NAME).getString(Constants.SP_PTDID);
        }
        return productId;
    }

    public static Context getContext() {
        return context;
    }

    public static void resetContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static String getGaid() {
        return DeviceInfoHelper.getGaid();
    }

    public static String getGameGuestId() {
        return LoginUserManager.getCurrentGGID();
    }

    /** The Facebook name of the player's Ult account, once one was chosen. */
    public static String getFbName() {
        return fbName;
    }

    public static void setFbName(String name) {
        fbName = name;
    }

    public static void setGgidLoginCallback(AASGgidCallback callback) {
        ggidLoginCallback = callback;
    }

    public static void setTokenLoginCallback(AASTokenCallback callback) {
        tokenLoginCallback = callback;
    }

    public static void setAASCloseUserCenterCallBack(AASCloseUserCenterCallBack callBack) {
        closeUserCenterCallBack = callBack;
    }

    public static AASCloseUserCenterCallBack getAasCloseUserCenterCallBack() {
        return closeUserCenterCallBack;
    }

    /** Marks the user centre's lists as changed, to be shown again. */
    public static void setFreshUserManagerUI(boolean fresh) {
        freshUserManagerUI = fresh;
    }

    /** Notes the orientation that the SDK's screens take: the game's own. */
    public static void checkScreenOrietation(Context ctx) {
        resetContext(ctx);
        landscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A player stored on this device logs in again; a new player, or one whom the game lets
     * choose again (the relogin view), gets the login screen.
     */
    public static void loginNow(Context ctx) {
        resetContext(ctx);
        LoginUser stored = LoginUserManager.getCurrentActiveLoginUser();
        if (stored != null && !TextUtils.isEmpty(stored.ggid) && !LoginUserManager.isReloginViewVisible()) {
            loginStored();
            return;
        }
        AccountLog.logShowLoginUI(stored != null);
        Intent intent = new Intent(ctx, AccountLoginActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /** The stored player logs in again with its game guest id. */
    public static void loginStored() {
        LoginUser stored = LoginUserManager.getCurrentActiveLoginUser();
        guestLogin(stored.ggid, stored.getLoginedMode(), SystemClock.elapsedRealtime());
    }

    /** A new guest: registered, then logged in. */
    public static void guestRegister() {
        final long start = SystemClock.elapsedRealtime();
        LoginRequest.guestRegist(new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult result) {
                guestLogin(result.getGgid(), MODE_GUEST, start);
            }

            @Override
            public void onFail(Throwable throwable, int code) {
                loginFailed(MODE_GUEST, start, code);
            }
        });
    }

    private static void guestLogin(String ggid, final int mode, final long start) {
        LoginRequest.guestLogin(ggid, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(final TokenRequestResult result) {
                loginSucceeded(mode, result, null, start);
            }

            @Override
            public void onFail(Throwable throwable, int code) {
                loginFailed(mode, start, code);
            }
        });
    }

    /**
     * Keeps a login of the mode (with the account's name, if it has one) and tells the game's
     * callbacks on the main thread.
     */
    public static void loginSucceeded(final int mode, final TokenRequestResult result, String accountName, long start) {
        LoginUser user = LoginUserManager.onAccountLoginSuccess(mode, result.getGgid(), result.getSignedRequest(), result.getAtoken());
        if (accountName != null) {
            user.findAccountByMode(mode).accountName = accountName;
            LoginUserManager.saveAccountUsers();
        }
        AccountLog.logLoginSuccess(mode, SystemClock.elapsedRealtime() - start);
        notifyLoginSuccess(user);
    }

    /** Tells the game's callbacks, on the main thread, that the player logged in. */
    public static void notifyLoginSuccess(LoginUser user) {
        final String ggid = user.ggid;
        final String atoken = user.atoken;
        final int mode = user.getLoginedMode();
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ggidLoginCallback != null) {
                    ggidLoginCallback.onGameGuestIdLoginSuccess(ggid, mode);
                }
                if (tokenLoginCallback != null) {
                    tokenLoginCallback.onUserTokenLoginSuccess(atoken, mode);
                }
            }
        });
    }

    /** The third-party logins, one each, for a screen that offers them. */
    public static List<ThirdLoginSdkDelegate> thirdLoginSdks() {
        return Arrays.asList(new FacebookLoginSdk(), new GooglePlayLoginSdk(), new TwitterLoginSdk(), new FBUltLoginSdk());
    }

    /** Tells the game's callbacks of a failed login, with the SDK's message for the code. */
    public static void loginFailed(int mode, long start, final int code) {
        LogUtils.i("auto login failed: " + code);
        AccountLog.logLoginFail(mode, SystemClock.elapsedRealtime() - start, String.valueOf(code));
        final String message = context.getString(AASErrors.getLoginErrorMessge(code));
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ggidLoginCallback != null) {
                    ggidLoginCallback.onGameGuestIdLoginFailed(code, message);
                }
                if (tokenLoginCallback != null) {
                    tokenLoginCallback.onUserTokenLoginFailed(code, message);
                }
            }
        });
    }
}
