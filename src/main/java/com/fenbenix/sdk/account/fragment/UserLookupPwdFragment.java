/*
 * Shows a form that takes an e-mail address, checks it locally and then POSTs a lookup request
 * built from the address and LoginCenter's gaid. Every outcome ends in show, which writes a string
 * resource into the message view on the main thread. That covers invalid input, server success or
 * refusal, an unparsable reply and a transport failure.
 */
package com.fenbenix.sdk.account.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.request.HttpCallback;
import com.fenbenix.sdk.account.request.HttpRequest;
import com.fenbenix.sdk.account.request.URLConstant;

import org.json.JSONObject;

/**
 * Find password: the server mails the account's password reset to its verified mailbox.
 */
public class UserLookupPwdFragment extends BaseFragment {
    /**
     * The message view; it is assigned in onCreateView and written only by show.
     */
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aas_fragment_user_lookup_pwd, container, false);
        final EditText email = view.findViewById(R.id.aas_editor_email);
        message = view.findViewById(R.id.aas_error_message);
        ((TextView) view.findViewById(R.id.aas_user_common_title_textview)).setText(R.string.aas_string_find_password);
        view.findViewById(R.id.aas_user_manager_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the hosting activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        view.findViewById(R.id.aas_fragment_user_submit_pwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed before validation, so surrounding spaces neither fail the
                // checks nor reach the request.
                lookup(email.getText().toString().trim());
            }
        });
        return view;
    }

    private void lookup(String email) {
        if (TextUtils.isEmpty(email)) {
            show(R.string.aas_string_user_lookup_email_tip);
            return;
        } else if (!Utils.checkEmailValid(email)) {
            show(R.string.aas_string_user_lookup_email_wrong_tip);
            return;
        }
        // HttpRequest sends the null body as an empty string. The callbacks may run on a worker
        // thread, or at once on this thread when there is no network or context.
        HttpRequest.requestHttpByPost(URLConstant.getLookupPwdApi(email, LoginCenter.getGaid()), null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    // The reply is read as JSON. If success is true, the sent message is shown;
                    // otherwise its code is mapped to a message, and a missing code reads as 0.
                    show(answer.optBoolean("success") ? R.string.aas_string_user_bind_email_sended
                            : AASErrors.getLookupPwdErrorMessage(answer.optInt("code")));
                } catch (Exception e) {
                    // A reply that is not JSON is reported with the JSON-exception code rather
                    // than dropped.
                    show(AASErrors.getLookupPwdErrorMessage(AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION));
                }
            }

            @Override
            public void onResponedFail(Throwable throwable, int code) {
                show(AASErrors.getLookupPwdErrorMessage(code));
            }
        });
    }

    private void show(final int text) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The reply can arrive after the fragment is detached, and skipping in that case
                // keeps show from touching a view that is no longer shown.
                if (isAdded()) {
                    message.setText(text);
                    message.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
