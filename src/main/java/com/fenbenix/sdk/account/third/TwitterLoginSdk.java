/*
 * Logs in or binds through the Twitter Kit authorization flow, then sends the returned token and
 * secret, together with the app's consumer key and secret, to the account backend for a session.
 * The library is initialised once per instance. A single auth client is created lazily and kept so
 * that onActivityResult can hand the returned screen result back to it. Unlike the Google
 * delegate, bind and login pass their flag and callback down as parameters rather than storing
 * them, so only startTime is shared across calls. Unbinding only calls the backend with the active
 * user's credentials.
 */
package com.fenbenix.sdk.account.third;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterLoginSdk implements ThirdLoginSdkDelegate {
    /**
     * Guards initTwitter so Twitter.initialize runs at most once per instance of this class.
     */
    private boolean hasInit;
    TwitterAuthClient mTwitterAuthClient;
    long startTime;


    @Override
    public void login(Object lifecycler, ThirdSdkLoginCallback callback) {
        sdkLogin(lifecycler, false, callback);
    }

    @Override
    public void bind(Object lifecycler, ThirdSdkLoginCallback callback) {
        sdkLogin(lifecycler, true, callback);
    }

    @Override
    public void unbind(Object lifecycler, ThirdSdkUnbindCallback callback) {
        // No library sign-out happens here; the backend call alone removes the link, using the
        // active user's ggid and atoken.
        LoginUser loginUser = LoginUserManager.getCurrentActiveLoginUser();
        LoginRequest.twitterUnbind(loginUser.ggid, loginUser.atoken, new LoginRequestCallback<String>() {
            @Override
            public void onSuccess(String entity) {
                if(callback != null) {
                    callback.onSuccess(entity);
                }
            }

            @Override
            public void onFail(Throwable t, int code) {
                if(callback != null) {
                    callback.onFail(t, code);
                }
            }
        });
    }

    @Override
    public void exit() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results reach the library only after authorize has created the client; before that there
        // is nothing to forward and the result is dropped.
        if(mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isThis(int loginType) {
        return loginType == 6;
    }

    private void sdkLogin(Object lifecycler, boolean toBind, ThirdSdkLoginCallback callback) {
        startTime = System.currentTimeMillis();
        Activity activity = (Activity) lifecycler;
        // Initialisation must come before the auth client is created and before finishLogin reads
        // the consumer key from Twitter.getInstance().
        initTwitter(activity);

        if(mTwitterAuthClient == null) {
            mTwitterAuthClient= new TwitterAuthClient();
        }
        mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken authToken = result.data.getAuthToken();
                // The toBind flag and callback are captured from this call, so overlapping calls
                // each report to their own callback.
                finishLogin(authToken.token, authToken.secret, toBind, callback);
            }

            @Override
            public void failure(TwitterException exception) {
                LogUtils.w("twitter exception", exception);
                // Any authorization failure, including a user cancel, is reduced to the generic
                // third-SDK error code; the exception itself is only logged.
                if(callback != null) {
                    callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
                }
            }
        });
    }

    private void initTwitter(Activity activity) {
        if(!hasInit) {
            Twitter.initialize(new TwitterConfig.Builder(activity)
                    .debug(true)
                    .build());
            hasInit = true;
        }
    }

    private void finishLogin(String token, String secret, boolean toBind, ThirdSdkLoginCallback callback) {
        String ggid = "";
        if (toBind) {
            // For a bind, the current account id is sent so the backend links the Twitter identity
            // to it; a null id becomes an empty string below.
            ggid = LoginUserManager.getCurrentGGID();
        }
        long startLoginThirdSdk = System.currentTimeMillis();

        // The consumer key and secret come from the initialised library's auth config rather than
        // from this class.
        LoginRequest.twitterLoginOrBind(Twitter.getInstance().getTwitterAuthConfig().getConsumerKey(),
                Twitter.getInstance().getTwitterAuthConfig().getConsumerSecret(),
                token, secret,  ggid == null ? "" : ggid, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult entity) {
                // Bind keeps the active user's existing login mode; a plain login records type
                // code 6, the code isThis accepts.
                LoginUser loginUser = LoginUserManager.onAccountLoginSuccess(toBind ? LoginUserManager.getCurrentActiveLoginUser().getLoginedMode() : 6,
                        entity.getGgid(), entity.getSignedRequest(), entity.getAtoken());
                if (toBind) {
                    LogUtils.i("to bind");
                } else {
                    LogUtils.i("no bind");
                    AccountLog.logThirdLoginSuccess(6, System.currentTimeMillis()-startLoginThirdSdk, System.currentTimeMillis()-startTime);
                }

                if (callback != null) {
                    callback.onLoginSuccess(loginUser);
                }
            }

            @Override
            public void onFail(Throwable t, int code) {
                if (callback != null) {
                    callback.onLoginFailed(code);
                }

                // Only plain-login failures are logged, with the request time and the whole flow
                // time measured from startTime.
                if (!toBind) {
                    AccountLog.logThirdLoginFail(6, System.currentTimeMillis() - startLoginThirdSdk, System.currentTimeMillis()-startTime, 1);
                }
            }
        });
    }
}
