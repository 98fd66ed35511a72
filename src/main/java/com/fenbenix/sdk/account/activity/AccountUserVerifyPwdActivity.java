/*
 * Asks the user to re-enter the account password, checks it locally, then posts a login request
 * built from the mode-2 account's name, the MD5 of the password and the gaid. initView routes the
 * submit button and the keyboard Done action into checkAndSubmit, which shows a loading overlay
 * while the request runs. The reply is parsed by requestToDataJsonObject; on success the returned
 * gameGuestId is handed to AccountUserVerifyEmailActivity and this screen finishes, otherwise an
 * error banner is shown. Banner and overlay changes are posted to the main thread through
 * ThreadHelper so they can be called from the HTTP callbacks. The banner hides itself after
 * Constants.AUTO_CLOSE_ERROR_LAYOUT_MILLS.
 */
package com.fenbenix.sdk.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.Md5Utils;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.request.HttpCallback;
import com.fenbenix.sdk.account.request.HttpRequest;
import com.fenbenix.sdk.account.request.URLConstant;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountUserVerifyPwdActivity extends Activity {

    /**
     * Set to true and false on the main thread by showLoadingUI and hideLoadingUI.
     */
    private boolean isShowLoadingUI = false;

    private Button mUserSubmitPwd;
    private RelativeLayout mTitleBack;
    private View mErrorLayout;
    private TextView mMessgeText;
    private View mMessgeClose;
    private EditText mEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aas_activity_user_verify_pwd);
        initView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mEditText = findViewById(R.id.aas_editor_pwd);
        mUserSubmitPwd = findViewById(R.id.aas_fragment_user_submit_pwd_btn);
        mTitleBack = findViewById(R.id.aas_user_manager_title_back);
        mErrorLayout = findViewById(R.id.aas_error_layout);
        mMessgeText = mErrorLayout.findViewById(R.id.aas_error_message);
        mMessgeClose = mErrorLayout.findViewById(R.id.aas_error_close);
        mMessgeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorMessage();
            }
        });
        ((TextView)findViewById(R.id.aas_user_common_title_textview)).setText(R.string.aas_string_verify_email);
        mUserSubmitPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read from the view at click time, so whatever is typed when the
                // button is pressed is what gets checked.
                String inputPwd = ((EditText)findViewById(R.id.aas_editor_pwd)).getText().toString();
                checkAndSubmit(inputPwd);
            }
        });
        ((EditText)findViewById(R.id.aas_editor_pwd)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action submits; other editor actions are ignored.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    String inputPwd = ((EditText)findViewById(R.id.aas_editor_pwd)).getText().toString();
                    checkAndSubmit(inputPwd);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after submission.
                return false;
            }
        });
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own message without
     * sending a request: "" fails as empty, "abc" fails on length (3 < 6), and a six-character
     * value that does not match Constants.PATTERN_PASSWORD fails on format.
     */
    private void checkAndSubmit(String inputPwd) {
        if (TextUtils.isEmpty(inputPwd)) {
            showErrorMessage(getResources().getString(R.string.aas_string_user_alter_pwd_empty_oldpwd));
            return;
        } else if (inputPwd.length() < 6) {
            showErrorMessage(getResources().getString(R.string.aas_string_user_alter_pwd_length));
            return;
        } else if (!Pattern.matches(Constants.PATTERN_PASSWORD, inputPwd)) {
            showErrorMessage(getResources().getString(R.string.aas_string_user_alter_pwd_format_error));
            return;
        }

        // Only the MD5 digest of the password goes into the URL, never the typed text.
        String url = URLConstant.getAccountLoginApi(LoginUserManager.getAccountLoginUser().findAccountByMode(2).accountName, Md5Utils.textOfMd5(inputPwd), LoginCenter.getGaid());

        // Every path through the callback below hides the overlay again: the finally block on a
        // response and an explicit call on HTTP failure.
        showLoadingUI();
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String s) {
                LogUtils.i("HttpBusiness accountLogin result is " + s);
                try {
                    // The parser calls back synchronously, so onSuccess and onFail run inside this
                    // try block.
                    requestToDataJsonObject(s, new LoginRequestCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            goToVerifyEmail(response);
                            // Finishing after starting the email step keeps this password screen
                            // off the back stack.
                            finish();
                        }

                        @Override
                        public void onFail(Throwable throwable, int code) {
                            showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(code)));
                        }
                    });
                } catch (Throwable throwable) {
                    // Reached only if onFail itself throws, because requestToDataJsonObject
                    // catches everything in its own body, including throws from onSuccess.
                    showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION)));
                } finally {
                    hideLoadingUI();
                }
            }

            @Override
            public void onResponedFail(Throwable throwable, int code) {
                showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(AASErrors.AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION)));
                hideLoadingUI();
            }
        });
    }

    private void hideErrorMessage() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_error_layout).setVisibility(View.GONE);
            }
        });
    }

    /**
     * One shared instance lets showErrorMessage cancel a pending hide before scheduling a new one.
     */
    private Runnable mHideErrorMessageRunnable = new Runnable() {
        @Override
        public void run() {
            hideErrorMessage();
        }
    };

    private void showErrorMessage(final String errorMessage) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mMessgeText.setText(errorMessage);
                findViewById(R.id.aas_error_layout).setVisibility(View.VISIBLE);
            }
        });

        // Cancelling before rescheduling restarts the timer for each message. With a message at 0
        // s and another at 1 s, the banner hides at 1 s plus AUTO_CLOSE_ERROR_LAYOUT_MILLS, not at
        // the first deadline.
        ThreadHelper.removeOnWorkThread(mHideErrorMessageRunnable);
        ThreadHelper.runOnWorkThread(mHideErrorMessageRunnable, Constants.AUTO_CLOSE_ERROR_LAYOUT_MILLS);
    }

    /**
     * Expects an object with success, code, message and data.gameGuest.gameGuestId. A true success
     * passes gameGuestId to onSuccess, and any other success value goes to onFail with the message
     * and code. Invalid JSON, or a missing data, gameGuest or gameGuestId, throws and is reported
     * as AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION.
     */
    private static void requestToDataJsonObject(String response, LoginRequestCallback<String> callback) {
        try {
            JSONObject json = new JSONObject(response);
            // optBoolean yields false when the field is absent and optInt yields 0, so a reply
            // without these fields takes the failure branch with code 0.
            boolean isSuccess = json.optBoolean("success");
            int code = json.optInt("code");
            if (isSuccess) {
                JSONObject dataJson = json.getJSONObject("data");
                JSONObject gameObject = dataJson.getJSONObject("gameGuest");
                if (gameObject != null) {
                    callback.onSuccess(gameObject.getString("gameGuestId"));
                } else {
                    Throwable throwable = new Throwable(json.optString("message"));
                    callback.onFail(throwable, code);
                }
            } else {
                Throwable throwable = new Throwable(json.optString("message"));
                callback.onFail(throwable, code);
            }

        } catch (Throwable e) {
            Log.i("wan ", "requestToDataJsonObject: " );
            callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
        }
    }

    private void showLoadingUI() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.VISIBLE);
                isShowLoadingUI = true;
            }
        });
    }

    private void hideLoadingUI() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.GONE);
                isShowLoadingUI = false;
            }
        });
    }

    /**
     * The id travels under the extra key "ggid", which the email activity must read with the same
     * key.
     */
    public void goToVerifyEmail(String ggid) {
        Intent intent = new Intent(this, AccountUserVerifyEmailActivity.class);
        intent.putExtra("ggid",ggid);
        startActivity(intent);
    }
}
