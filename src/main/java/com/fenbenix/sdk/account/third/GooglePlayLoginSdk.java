/*
 * Signs users in through the Google Sign-In library and trades the resulting ID token with the
 * account backend for a session, either as a new login or as a link to the current account.
 * sdkLogin builds the client lazily from a manifest meta-data client id. It then reuses a cached
 * signed-in account if one exists, or else launches the sign-in screen, whose result returns
 * through onActivityResult with request code 1000. Both paths meet in finishLogin, which reads the
 * toBind, startTime and callback fields set by the latest sdkLogin call. Unbinding signs out of
 * the library first and then asks the backend to remove the link.
 */
package com.fenbenix.sdk.account.third;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GooglePlayLoginSdk implements ThirdLoginSdkDelegate {
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Set on each login or bind call and read later by the asynchronous result handlers, so a
     * second call before the first finishes replaces the receiver of the first call's outcome.
     */
    ThirdSdkLoginCallback callback;
    boolean toBind;
    /**
     * Wall-clock time when sdkLogin started; the success and failure logging subtract it to report
     * the whole flow's duration, separately from the backend request time.
     */
    long startTime;

    @Override
    public void login(Object lifecycler, ThirdSdkLoginCallback callback) {
        sdkLogin(lifecycler, false, callback);
    }

    @Override
    public void bind(Object lifecycler, ThirdSdkLoginCallback callback) {
        sdkLogin(lifecycler, true, callback);
    }

    /**
     * Callers must pass an Activity as lifecycler, since it is cast directly and used both to read
     * the manifest and to launch the sign-in screen.
     */
    private void sdkLogin(Object lifecycler, boolean isBind, ThirdSdkLoginCallback callback) {
        startTime = System.currentTimeMillis();
        toBind = isBind;
        Activity activity = (Activity) lifecycler;
        this.callback = callback;

        if (mGoogleSignInClient == null) {
            initGoogle(activity);
        }

        // This second null check catches initGoogle giving up because no client id was found; the
        // caller gets the third-SDK error code and no sign-in screen opens.
        if (mGoogleSignInClient == null) {
            callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            return;
        }

        // A previously signed-in account lets the token go straight to the backend without showing
        // any UI.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            finishLogin(account.getIdToken());
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // Request code 1000 must match the check in onActivityResult, or the returned result
            // is ignored.
            activity.startActivityForResult(signInIntent, 1000);
        }
    }

    @Override
    public void exit() {
    }


    @Override
    public boolean isThis(int loginType) {
        return loginType == 4;
    }


    private void initGoogle(Activity activity) {
        String gpid = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // The client id is read from application meta-data under this key and is also the
            // server client id passed to requestIdToken below.
            gpid = appInfo.metaData.getString("com.google.login.googleplay_clientid");
            LogUtils.i("gpid is " + gpid);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Covers both a failed package lookup and an empty or absent value; in those cases
        // mGoogleSignInClient stays null and the callers report failure.
        if (TextUtils.isEmpty(gpid)) {
            LogUtils.w("no gpid", new Throwable("no gpid"));
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(gpid)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1000) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in was cancelled or failed; its status code
            // is only logged, and the caller always receives the generic third-SDK error.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            finishLogin(account.getIdToken());
        } catch (ApiException e) {
            LogUtils.w("googleplay signInResult:faild code=" + e.getStatusCode(), e);
            if (callback != null) {
                callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            }
        }
    }

    private void finishLogin(String idToken) {
        // ggid stays empty for a plain login; for a bind it holds the current user's id, and a
        // null id is sent as an empty string.
        String ggid = "";
        if (toBind) {
            ggid = LoginUserManager.getCurrentGGID();
        }

        long startLoginThirdSdk = System.currentTimeMillis();
        LoginRequest.googlePlaySdkLoginOrBind(ggid == null ? "" : ggid, idToken, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult entity) {
                // When binding, the user keeps the login mode of the account already active; a
                // plain login records type code 4, the same code isThis accepts.
                LoginUser loginUser = LoginUserManager.onAccountLoginSuccess(toBind ? LoginUserManager.getCurrentActiveLoginUser().getLoginedMode() : 4,
                        entity.getGgid(), entity.getSignedRequest(), entity.getAtoken());
                if (toBind) {
                    LogUtils.i("to bind");
                } else {
                    LogUtils.i("no bind");
                    // Only plain logins are logged; for example, a flow started at 10 000 ms whose
                    // request began at 12 000 and succeeded at 12 500 logs 500 and 2 500.
                    AccountLog.logThirdLoginSuccess(4, System.currentTimeMillis()-startLoginThirdSdk, System.currentTimeMillis()-startTime);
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

                if (!toBind) {
                    // Failed binds are not logged, matching the success branch.
                    AccountLog.logThirdLoginFail(4, System.currentTimeMillis()-startLoginThirdSdk, System.currentTimeMillis()-startTime, 1);
                }
            }
        });
    }

    @Override
    public void unbind(Object lifecycler, ThirdSdkUnbindCallback callback) {
        if (mGoogleSignInClient == null){
            initGoogle((Activity) lifecycler);
        }
        // As in sdkLogin, without a client id in the manifest the call fails with -103.
        if (mGoogleSignInClient == null) {
            if (callback != null) {
                callback.onFail(new Throwable("no gpid"), AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            }
            return;
        }
        // Signing out of the library comes first; the backend unbind runs in onComplete whether
        // the sign-out task succeeded or not.
        mGoogleSignInClient.signOut(). addOnCompleteListener((Activity) lifecycler, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                doUnbind(callback);
            }
        });
    }

    private void doUnbind(ThirdSdkUnbindCallback callback) {
        LoginUser loginUser = LoginUserManager.getCurrentActiveLoginUser();
        // The active user's ggid and atoken identify which link to remove; the backend's result is
        // forwarded unchanged to the optional callback.
        LoginRequest.googlePlaySdkUnbind(loginUser.ggid, loginUser.atoken, new LoginRequestCallback<String>() {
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
}
