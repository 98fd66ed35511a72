/*
 * Builds the registration variant of the shared account form from the same layout and base
 * initialization as login. It shows the protocol section and hides the forgot-password link and
 * the history triangle. Once the inherited validation passes, it sends the trimmed email and the
 * password to the listener's register callback.
 */
package com.fenbenix.sdk.account.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.base.Constants;

public class AccountRegistSubFragment extends AccountBaseSubFragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSubFragmentType = Constants.SUB_FRAGMENT_TYPE_REGIST;

        View view = inflater.inflate(R.layout.aas_fragment_login_sub, container, false);
        super.initView(view);

        mActionButton.setText(getString(R.string.aas_string_action_regist));
        mForgotPassword.setVisibility(View.GONE);
        mProtocolLayout.setVisibility(View.VISIBLE);
        mTrangleIv.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // The base onClick has already run; with no listener the action click is dropped.
        if (mLoginListener == null) {
            return;
        }


        if (id == R.id.aas_account_action) {
            if(checkInputValid()) {
                // Only the email is trimmed; the password goes as held in the inherited field.
                mLoginListener.onAccountRegistClicked(mInputEmail.getText().toString().trim(), mPassword);
            }
        }
    }
}
