package com.fenbenix.sdk.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.activity.AASProtocolActivity;
import com.fenbenix.sdk.account.activity.UserLookupPwdActivity;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.Md5Utils;
import com.fenbenix.sdk.account.base.utils.Utils;

import java.util.regex.Pattern;

/**
 * An e-mail page of the login screen (login or register): the e-mail and password fields, the
 * action button, the find-password link and the terms. A valid input goes to the screen that
 * hosts the page, with the password as its MD5.
 */
public class AccountBaseSubFragment extends BaseFragment implements View.OnClickListener {
    protected int mSubFragmentType;
    protected EditText mInputEmail;
    protected EditText mInputPassword;
    /** The MD5 of the password field, set by checkInputValid. */
    protected String mPassword;
    protected Button mActionButton;
    protected View mForgotPassword;
    protected View mProtocolLayout;
    protected ImageView mTrangleIv;
    protected LoginListener mLoginListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            mLoginListener = (LoginListener) context;
        }
    }

    protected void initView(View view) {
        mInputEmail = view.findViewById(R.id.aas_input_email);
        mInputPassword = view.findViewById(R.id.aas_input_password);
        mActionButton = view.findViewById(R.id.aas_account_action);
        mForgotPassword = view.findViewById(R.id.aas_forgot_password);
        mProtocolLayout = view.findViewById(R.id.aas_protocol_layout);
        mTrangleIv = view.findViewById(R.id.aas_history_triangle);
        mActionButton.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
        mProtocolLayout.setOnClickListener(this);
    }

    /** Checks the e-mail and the password, showing the message of the first fault. */
    protected boolean checkInputValid() {
        String email = mInputEmail.getText().toString().trim();
        String password = mInputPassword.getText().toString();
        int fault = 0;
        if (TextUtils.isEmpty(email)) {
            fault = R.string.aas_string_user_lookup_email_tip;
        } else if (!Utils.checkEmailValid(email)) {
            fault = R.string.aas_string_user_lookup_email_wrong_tip;
        } else if (TextUtils.isEmpty(password)) {
            fault = R.string.aas_string_user_alter_pwd_empty_oldpwd;
        } else if (password.length() < 6) {
            fault = R.string.aas_string_user_alter_pwd_length;
        } else if (!Pattern.matches(Constants.PATTERN_PASSWORD, password)) {
            fault = R.string.aas_string_user_alter_pwd_format_error;
        }
        if (fault != 0) {
            Utils.showToastTip(getActivity(), getString(fault), false);
            return false;
        }
        mPassword = Md5Utils.textOfMd5(password);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aas_forgot_password) {
            startActivity(new Intent(getActivity(), UserLookupPwdActivity.class));
        } else if (v.getId() == R.id.aas_protocol_layout) {
            startActivity(new Intent(getActivity(), AASProtocolActivity.class)
                    .putExtra("title", getString(R.string.aas_string_protocol))
                    .putExtra("webUrl", getString(R.string.aas_string_protocol_url)));
        }
    }

    /** The screen that hosts the page: told the e-mail and the password's MD5. */
    public interface LoginListener {
        void onAccountLoginClicked(String email, String password);

        void onAccountRegistClicked(String email, String password);
    }
}
