/*
 * Screen where the user enters an email address to verify. Input is checked locally first. The
 * request is then posted with the account name of the mode-2 account, the ggid from the intent,
 * the email and LoginCenter's GAID. The JSON reply's "success" flag decides between a toast with a
 * disabled button and an error banner. The error banner hides itself after
 * Constants.AUTO_CLOSE_ERROR_LAYOUT_MILLS through one shared runnable that is cancelled and
 * rescheduled on each show. A loading overlay covers the screen from submit until the reply is
 * handled. View changes are posted through ThreadHelper.runOnMainThread.
 */
package com.fenbenix.sdk.account.activity;

import android.app.Activity;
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
import androidx.cardview.widget.CardView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.request.HttpCallback;
import com.fenbenix.sdk.account.request.HttpRequest;
import com.fenbenix.sdk.account.request.URLConstant;

import org.json.JSONObject;

public class AccountUserVerifyEmailActivity extends Activity {
    private EditText mEditText;
    private Button mSubmitButton;
    private RelativeLayout mTitleBack;
    private View mErrorLayout;
    private TextView mMessgeText;
    private View mMessgeClose;
    private CardView mCwSubmit;
    /**
     * Mirrors the loading overlay's visibility; it is written only inside the main-thread
     * runnables that show or hide it.
     */
    private boolean isShowLoadingUI = false;
    /**
     * Read from the "ggid" intent extra; null if the extra is absent. It is used only when
     * building the request URL.
     */
    private String ggid;

    @Override
    /**
     * 页面创建
     */

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aas_activity_user_verify_email);
        initView();
        ggid = getIntent().getStringExtra("ggid");

    }

    /**
     * 页面销毁
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mEditText = findViewById(R.id.aas_editor_email);
        mSubmitButton = findViewById(R.id.aas_fragment_user_submit_pwd_btn);
        mTitleBack = findViewById(R.id.aas_user_manager_title_back);
        mErrorLayout = findViewById(R.id.aas_error_layout);
        mCwSubmit = findViewById(R.id.cw_submit);
        mMessgeText = mErrorLayout.findViewById(R.id.aas_error_message);
        mMessgeClose = mErrorLayout.findViewById(R.id.aas_error_close);
        mMessgeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorMessage();
            }
        });

        ((TextView) findViewById(R.id.aas_user_common_title_textview)).setText(R.string.aas_string_verify_email);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = mEditText.getText().toString();
                AccountUserVerifyEmailActivity.this.checkAndSubmit(email);
            }
        });
        // Only the Done action submits. Returning false leaves the event unconsumed, so the
        // default editor handling still runs.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String inputText = mEditText.getText().toString();
                    checkAndSubmit(inputText);
                }
                return false;
            }
        });
        this.mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty input, then Utils.checkEmailValid,
     * then a mode-2 account with a non-empty name. Each failure shows its own banner message and
     * sends no request.
     */
    private void checkAndSubmit(String input) {

        if (TextUtils.isEmpty(input)) {
            showErrorMessage(getResources().getString(R.string.aas_string_user_lookup_email_tip));
            return;
        } else if (!Utils.checkEmailValid(input)) {
            showErrorMessage(getResources().getString(R.string.aas_string_user_lookup_email_wrong_tip));
            return;
        }
        // The mode-2 account must exist and have a name, because that name is the first argument
        // of the verify URL.
        if (LoginUserManager.getAccountLoginUser() == null || LoginUserManager.getAccountLoginUser().findAccountByMode(2) == null
                || TextUtils.isEmpty(LoginUserManager.getAccountLoginUser().findAccountByMode(2).accountName)) {
            showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(AASErrors.AAS_LOGIN_NULL)));
            return;
        }
        String accountName = LoginUserManager.getAccountLoginUser().findAccountByMode(2).accountName;
        String verifyEmailUrl = URLConstant.getVerifyemail(
                accountName,
                ggid,
                input,
                LoginCenter.getGaid()
        );
        LogUtils.i("verifyEmail  is " + verifyEmailUrl);
        // The overlay is shown before the request so it covers the time the request is in flight;
        // both response branches hide it.
        showLoadingUI();
        // POST with a null body; everything the server needs is passed into
        // URLConstant.getVerifyemail.
        HttpRequest.requestHttpByPost(verifyEmailUrl, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String httpBack) {
                LogUtils.i("HttpBusiness verifyEmail result is " + httpBack);
                try {
                    // requestToDataJsonObject calls back synchronously, so the finally block below
                    // runs only after onSuccess or onFail has finished.
                    AccountUserVerifyEmailActivity.requestToDataJsonObject(httpBack, new LoginRequestCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Utils.showToastTip(AccountUserVerifyEmailActivity.this, getResources().getString(R.string.aas_string_user_bind_email_sended), false);
                            // Makes the button unclickable after a successful send so the same
                            // request is not posted again. Only the label change is posted to the
                            // main thread.
                            mSubmitButton.setClickable(false);
                            ThreadHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSubmitButton.setText(getResources().getString(R.string.aas_string_user_bind_email_sended));
                                }
                            });
                        }

                        @Override
                        public void onFail(Throwable throwable, int errorCode) {
                            // The server's "message" text, or the parse error's message, is shown
                            // as it is.
                            AccountUserVerifyEmailActivity.this.showErrorMessage(throwable.getMessage());
                        }
                    });
                } catch (Throwable e) {
                    AccountUserVerifyEmailActivity.this.showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION)));
                } finally {
                    // Hides the overlay whether parsing succeeds, reports failure or throws.
                    hideLoadingUI();
                }
            }

            @Override
            public void onResponedFail(Throwable throwable, int errorCode) {
                // Any HTTP failure shows one generic message; errorCode is not used.
                AccountUserVerifyEmailActivity.this.showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(AASErrors.AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION)));
                hideLoadingUI();
            }
        });
    }

    /**
     * Kept in a field so removeOnWorkThread can cancel a pending auto-hide by the same reference.
     */
    private Runnable mHideErrorMessageRunnable = new Runnable() {
        @Override
        public void run() {
            hideErrorMessage();
        }
    };

    private void hideErrorMessage() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_error_layout).setVisibility(View.GONE);
            }
        });
    }

    private void showErrorMessage(String message) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mMessgeText.setText(message);
                findViewById(R.id.aas_error_layout).setVisibility(View.VISIBLE);
            }
        });
        // Cancel-then-reschedule gives each new message the full display time. With delay D,
        // messages at t=0 and t=1000 hide at 1000+D, not at D.
        ThreadHelper.removeOnWorkThread(mHideErrorMessageRunnable);
        ThreadHelper.runOnWorkThread(mHideErrorMessageRunnable, Constants.AUTO_CLOSE_ERROR_LAYOUT_MILLS);
    }

    /**
     * A true "success" gives onSuccess("success"). False or missing gives onFail with the
     * "message" text (optString returns "" if it is absent) and code 0. Unparseable JSON gives
     * onFail with AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION.
     */
    private static void requestToDataJsonObject(String jsonString, LoginRequestCallback<String> loginRequestCallback) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            boolean status = jsonObject.optBoolean("success");
            if (status) {
                loginRequestCallback.onSuccess("success");
                return;
            } else {
                String errorMessage = jsonObject.optString("message");
                loginRequestCallback.onFail(new Throwable(errorMessage), 0);
                return;
            }
        } catch (Throwable e) {
            Log.i("wan " , "requestToDataJsonObject: ");
            loginRequestCallback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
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


    /**
     * Called from both the success and failure paths of the request, possibly off the main thread,
     * so the view change is posted.
     */
    private void hideLoadingUI() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.GONE);
                isShowLoadingUI = false;
            }
        });

    }

}
