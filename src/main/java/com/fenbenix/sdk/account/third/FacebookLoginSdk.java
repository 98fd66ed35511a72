/*
 * Runs a Facebook sign-in and passes its result to the account server. sdkLogin initialises the
 * Facebook SDK once, registers a result handler on a fresh CallbackManager and starts the
 * permission request. The host screen must forward its activity results to onActivityResult, which
 * feeds that manager and so triggers onSuccess, onCancel or onError. On success the server's
 * answer becomes the active login user through LoginUserManager, while unbind sends the token the
 * SDK already holds instead of signing in again.
 */
package com.fenbenix.sdk.account.third;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

import java.util.Collections;

/**
 * Facebook login delegate (mode 3) on the Facebook SDK: the Facebook account's id and token go to
 * the account server, which logs its player in, or binds it to the current player (sent as the
 * player's signed request). The token is kept for AASdk.getFacebookLoginedToken.
 */
public class FacebookLoginSdk implements ThirdLoginSdkDelegate {
    /**
     * The mode that isThis answers to, and the mode recorded for a fresh login.
     */
    private static final int MODE = 3;
    /**
     * Replaced on every sign-in and cleared by exit; activity results that arrive while it is null
     * are ignored.
     */
    private CallbackManager callbackManager;

    @Override
    public void login(Object lifecycler, ThirdSdkLoginCallback callback) {
        sdkLogin((Activity) lifecycler, false, callback);
    }

    @Override
    public void bind(Object lifecycler, ThirdSdkLoginCallback callback) {
        sdkLogin((Activity) lifecycler, true, callback);
    }

    /**
     * Initialises with the application context, and only on the first call.
     */
    private static void init(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
    }

    private void sdkLogin(final Activity activity, final boolean toBind, final ThirdSdkLoginCallback callback) {
        init(activity);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                // The token is saved before the server call, so it stays stored even when the
                // server then refuses.
                new SpHelper(activity, Constants.SP_NAME).putString(Constants.SP_FACEBOOK_SUCCESS_TOKEN, token.getToken());
                final LoginUser current = LoginUserManager.getCurrentActiveLoginUser();
                // Only a bind sends the current player's signed request; a login, or a bind with
                // no active user, sends an empty string.
                String signedRequest = toBind && current != null ? current.signedRequest : "";
                LoginRequest.facebookSdkLoginOrBind(token.getUserId(), token.getToken(), toBind ? "bind" : "login", signedRequest,
                        new LoginRequestCallback<TokenRequestResult>() {
                            @Override
                            public void onSuccess(TokenRequestResult entity) {
                                // A bind keeps the current user's login mode, and a login records
                                // mode 3.
                                callback.onLoginSuccess(LoginUserManager.onAccountLoginSuccess(toBind ? current.getLoginedMode() : MODE,
                                        entity.getGgid(), entity.getSignedRequest(), entity.getAtoken()));
                            }

                            @Override
                            public void onFail(Throwable throwable, int code) {
                                callback.onLoginFailed(code);
                            }
                        });
            }

            @Override
            public void onCancel() {
                callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_FACEBOOK_LOGIN_ERROR);
            }
        });
        // Only the public profile permission is requested; the answer arrives later through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    @Override
    public void unbind(Object lifecycler, final ThirdSdkUnbindCallback callback) {
        init((Activity) lifecycler);
        AccessToken token = AccessToken.getCurrentAccessToken();
        // With no current Facebook token, both the id and the token go out as empty strings, and
        // the server's answer passes straight to the caller.
        LoginRequest.facebookSdkUnBind(token == null ? "" : token.getUserId(), token == null ? "" : token.getToken(),
                new LoginRequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(Throwable throwable, int code) {
                        callback.onFail(throwable, code);
                    }
                });
    }

    @Override
    public void exit() {
        // Dropping the manager stops later activity results from reaching the old handler.
        callbackManager = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isThis(int loginType) {
        return loginType == MODE;
    }
}
