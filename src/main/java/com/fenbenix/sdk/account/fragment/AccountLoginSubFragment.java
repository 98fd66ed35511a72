/*
 * Builds the login variant of the shared account form, reusing the layout and base initialization
 * that the registration variant also uses. It prefills the email field from the current active
 * account and, when there are history users, builds a dropdown popup under the email field that
 * lists them. Picking an entry copies it into the email field and closes the popup. The popup's
 * dismiss callback records the time and turns the triangle icon back to pointing down, and the
 * triangle's click handler reopens the popup. Once the inherited validation passes, the action
 * button hands the trimmed email and the inherited password to the login listener.
 */
package com.fenbenix.sdk.account.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.adapter.AccountHistoryAdapter;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.listener.UserHistoryListener;

import java.util.List;

public class AccountLoginSubFragment extends AccountBaseSubFragment {
    private ListView historyUserListView;
    /**
     * Item clicks read this list by adapter position, so it must match what the adapter shows.
     */
    private List<String> userHistoryList;
    /**
     * Wall-clock milliseconds of the last popup dismiss; it is 0 until the first dismiss, so the
     * first tap always passes the guard.
     */
    private long lastDissmissTime = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSubFragmentType = Constants.SUB_FRAGMENT_TYPE_LOGIN;

        View view = inflater.inflate(R.layout.aas_fragment_login_sub, container, false);
        super.initView(view);

        LoginUser loginUser = LoginUserManager.getCurrentActiveLoginUser();
        if (loginUser != null) {
            Account account = loginUser.findActivedAccount();
            // The email is prefilled only when the active account's mode equals 2; otherwise the
            // field keeps its layout default.
            if (account != null && account.mode == 2) {
                mInputEmail.setText(account.accountName);
            }
        }

        mActionButton.setText(getString(R.string.aas_string_action_login));
        mForgotPassword.setVisibility(View.VISIBLE);
        mProtocolLayout.setVisibility(View.GONE);

        userHistoryList = LoginUserManager.getHistoryUsers();

        // With no history, no popup is built and the triangle gets no click listener.
        if(userHistoryList == null || userHistoryList.isEmpty()){
            mTrangleIv.setVisibility(View.GONE);
        } else {
            mTrangleIv.setVisibility(View.VISIBLE);
            View rootView = getLayoutInflater().inflate(R.layout.aas_history_pop_root, null);
            // Width is fixed at 250 dp converted to pixels, and height wraps the list.
            int popupWidth = Utils.dip2px(getActivity(), 250);
            final PopupWindow popupWindow = new PopupWindow(rootView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            historyUserListView = rootView.findViewById(R.id.lv_history_account);
            // A background plus outside-touchable lets a tap outside close the popup, which fires
            // the dismiss listener below.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // The triangle's click guard reads this to ignore taps that come right after a
                    // dismiss.
                    lastDissmissTime = System.currentTimeMillis();
                    showHistoryView(false);
                }
            });

            AccountHistoryAdapter adapter = new AccountHistoryAdapter(getActivity(), R.layout.aas_item_history_account, userHistoryList, new UserHistoryListener() {
                @Override
                public void onHistoryCleared() {
                    // Once the adapter reports the history cleared, the triangle is hidden so the
                    // popup cannot be reopened.
                    mTrangleIv.setVisibility(View.GONE);
                }
            });
            historyUserListView.setAdapter(adapter);

            historyUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mInputEmail.setText(userHistoryList.get(position));
                    popupWindow.dismiss();
                    showHistoryView(false);
                }
            });

            mTrangleIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a dismiss at t=1000 and a tap at 1080 gives 80, which is not over
                    // 120, so the tap is ignored; a tap at 1200 gives 200 and opens the popup.
                    long now = System.currentTimeMillis();
                    // Ignore taps right after an outside-touch dismiss so the same tap doesn't reopen the popup
                    if(!popupWindow.isShowing() && (now - lastDissmissTime > 120)){
                        hideKeyboard(mInputEmail);
                        popupWindow.showAsDropDown(mInputEmail, 0, 0);
                        showHistoryView(true);
                    }
                }
            });

        }

        return view;
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * True means the popup is open and shows the upward triangle; false shows the downward one.
     */
    private void showHistoryView(boolean isVisible){
        if(isVisible){
            mTrangleIv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.aas_login_triangle_top));
        } else {
            mTrangleIv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.aas_login_triangle_bottom));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // The base onClick has already run; without a listener the action click does nothing more.
        if (mLoginListener == null) {
            return;
        }


        if (id == R.id.aas_account_action) {
            if(checkInputValid()) {
                // Only the email is trimmed; the password is passed as held in the inherited
                // field.
                mLoginListener.onAccountLoginClicked(mInputEmail.getText().toString().trim(), mPassword);
            }
        }
    }
}
