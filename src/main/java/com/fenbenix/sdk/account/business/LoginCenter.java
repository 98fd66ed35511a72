package com.fenbenix.sdk.account.business;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenbenix.sdk.account.AASCloseUserCenterCallBack;
import com.fenbenix.sdk.account.AASGgidCallback;
import com.fenbenix.sdk.account.AASTokenCallback;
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

/**
 * Runs the automatic login and holds what the account SDK shares: the product id, the context,
 * the callbacks. A player stored on this device logs in again with its game guest id; a new
 * player gets a guest account (register, then log in). Results reach the ggid and token callbacks
 * on the main thread.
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

    public static void loginNow(Context ctx) {
        resetContext(ctx);
        final long start = SystemClock.elapsedRealtime();
        LoginUser stored = LoginUserManager.getCurrentActiveLoginUser();
        if (stored != null && !TextUtils.isEmpty(stored.ggid)) {
            guestLogin(stored.ggid, stored.getLoginedMode(), start);
            return;
        }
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
                LoginUserManager.onAccountLoginSuccess(mode, result.getGgid(), result.getSignedRequest(), result.getAtoken());
                AccountLog.logLoginSuccess1(mode, SystemClock.elapsedRealtime() - start);
                ThreadHelper.runOnMainThread(() -> {
                    if (ggidLoginCallback != null) {
                        ggidLoginCallback.onGameGuestIdLoginSuccess(result.getGgid(), mode);
                    }
                    if (tokenLoginCallback != null) {
                        tokenLoginCallback.onUserTokenLoginSuccess(result.getAtoken(), mode);
                    }
                });
            }

            @Override
            public void onFail(Throwable throwable, int code) {
                loginFailed(mode, start, code);
            }
        });
    }

    private static void loginFailed(int mode, long start, final int code) {
        LogUtils.i("auto login failed: " + code);
        AccountLog.logLoginFail1(mode, SystemClock.elapsedRealtime() - start, String.valueOf(code));
        final String message = context.getString(AASErrors.getLoginErrorMessge(code));
        ThreadHelper.runOnMainThread(() -> {
            if (ggidLoginCallback != null) {
                ggidLoginCallback.onGameGuestIdLoginFailed(code, message);
            }
            if (tokenLoginCallback != null) {
                tokenLoginCallback.onUserTokenLoginFailed(code, message);
            }
        });
    }
}
