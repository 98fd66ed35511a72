/*
 * Runs the type-10 third-party login as a single HTTP POST whose query is built from LoginCenter's
 * game guest id, product id and gaid. The response handler parses the JSON and registers the
 * account through LoginUserManager. It then names the account from LoginCenter.getFbName(), saves
 * the user list, flags the user-manager UI for refresh and reports to the ThirdSdkLoginCallback.
 * login is the only method that starts this path; bind, unbind and onActivityResult have empty
 * bodies.
 */
package com.fenbenix.sdk.account.third.ult;

import android.content.Intent;

import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.request.HttpCallback;
import com.fenbenix.sdk.account.request.HttpRequest;
import com.fenbenix.sdk.account.third.ThirdLoginSdkDelegate;
import com.fenbenix.sdk.account.third.ThirdSdkLoginCallback;
import com.fenbenix.sdk.account.third.ThirdSdkUnbindCallback;
import com.facebook.CallbackManager;

import org.json.JSONObject;

public class FBUltLoginSdk implements ThirdLoginSdkDelegate {

    CallbackManager callbackManager;
    ThirdSdkLoginCallback callback;
    boolean exitnow;

    @Override
    public boolean isThis(int loginType) {
        // Matches only type 10, which is also the mode used below to register the account and look
        // it up again.
        return loginType == 10;
    }



    @Override
    public void login(Object loginActivity, ThirdSdkLoginCallback callback) {
        sdkLogin(loginActivity, true, callback);
    }

    @Override
    public void bind(Object bindActivity, ThirdSdkLoginCallback callback) {

    }

    @Override
    public void unbind(Object bindActivity, ThirdSdkUnbindCallback callback) {

    }

    @Override
    public void exit() {
        exitnow = true;
        callback = null;
        callbackManager  = null;
    }

    private void sdkLogin(Object loginActivity, boolean isAutoLogin, ThirdSdkLoginCallback callback) {
            // Values are joined into the URL as they come; a getter that returns null puts the
            // literal text null into the query.
            String finalUrl = "https://sdk-api.example/api/v1/third/fbUltlogin" + "?gameGuestId=" + LoginCenter.getGameGuestId() + "&pdtid=" + LoginCenter.getProductId()+ "&platform=" + "android"+ "&gaid=" + LoginCenter.getGaid() ;
            LogUtils.i(" finalUrl in FBUltLoginSdk :"+finalUrl);
            // The body is null, so every parameter travels in the query string; both outcomes are
            // reported to the callback passed in, not to the field.
            HttpRequest.requestHttpByPost(finalUrl, null, new HttpCallback<String>() {
                @Override
                public void onResponseSuccess(String response) {
                    LogUtils.i("onResponseSuccess");
                    try {
                        // A body that is not a JSON object throws JSONException, which the catch
                        // below reports as the JSON error code.
                        JSONObject loginJson = new JSONObject(response);
                        // Only a message of exactly SUCCESS logs in. Any other message fails with
                        // the server's code.
                        if (loginJson.optString("message").equals("SUCCESS")){
                            // If data or data.gameGuest is absent, optJSONObject returns null and
                            // the chained call throws NullPointerException, which the catch below
                            // turns into the JSON error code.
                            String signedRequest = loginJson.optJSONObject("data").optString("signedRequest");
                            String ggid = loginJson.optJSONObject("data").optJSONObject("gameGuest").optString("gameGuestId");
                            String token = loginJson.optJSONObject("data").optString("atoken");

                            // The returned LoginUser is the one handed to onLoginSuccess; its ggid
                            // is also assigned directly.
                            LoginUser loginUser = LoginUserManager.onAccountLoginSuccess(10, ggid, signedRequest,token);
                            loginUser.ggid = ggid;

                            Account loginAccount = loginUser.findAccountByMode(10);
                            // Both names come from LoginCenter rather than from the response; a
                            // null account from the mode-10 lookup would throw into the catch.
                            loginAccount.accountName = LoginCenter.getFbName();
                            loginAccount.nickname = LoginCenter.getFbName();
                            // Saving comes after the names are set, so the stored account carries
                            // them, and before the UI flag and the success callback.
                            LoginUserManager.saveAccountUsers();

                            LoginCenter.setFreshUserManagerUI(true);

                            if (callback != null) {
                                callback.onLoginSuccess(loginUser);
                            }
                        } else if (callback != null) {
                            // optInt gives 0 when code is missing or not numeric.
                            callback.onLoginFailed(loginJson.optInt("code"));
                        }
                    }catch (Exception e){
                        // An exception from parsing, from account handling or from onLoginSuccess
                        // itself ends here and reports AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                        }
                    }

                }

                @Override
                public void onResponedFail(Throwable throwable, int errorCode) {
                    if (callback != null) {
                        // Transport failures pass the HTTP layer's error code through unchanged.
                        callback.onLoginFailed(errorCode);
                    }
                }
            });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
