/*
 * Builds the user centre screen from two lists: a two-column grid of four account modes, each
 * marked bound or not from the active player, and a list of two operations. refresh rebuilds both
 * lists from LoginUserManager; it runs on every resume and after each successful third-party bind
 * or unbind. A tap on a grid item goes to onAccountClicked, which either opens the e-mail login
 * screen in bind mode or passes the tap to each third-party delegate that claims the mode. A tap
 * on an operation goes to onOperationClicked. Activity results and destruction are forwarded to
 * the same delegates.
 */
package com.fenbenix.sdk.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.activity.AccountLoginActivity;
import com.fenbenix.sdk.account.activity.AccountUserVerifyPwdActivity;
import com.fenbenix.sdk.account.adapter.BaseAdapter;
import com.fenbenix.sdk.account.adapter.UserAccountBindAdatper;
import com.fenbenix.sdk.account.adapter.UserManagerAdatper;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.data.adapter.UserBindData;
import com.fenbenix.sdk.account.data.adapter.UserOperationData;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.third.ThirdLoginSdkDelegate;
import com.fenbenix.sdk.account.third.ThirdSdkLoginCallback;
import com.fenbenix.sdk.account.third.ThirdSdkUnbindCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user centre: the player's accounts (e-mail, Facebook, Google, Twitter), each bound or
 * bound by a tap, and the operations (verify the e-mail, switch account).
 */
public class UserManagerFragment extends BaseFragment {
    /**
     * Operation type codes; onOperationClicked branches on them.
     */
    private static final int OPERATION_VERIFY_EMAIL = 1;
    private static final int OPERATION_SWITCH_ACCOUNT = 2;
    /**
     * MODES, MODE_NAMES and MODE_ICONS are parallel arrays: index i of each describes the same
     * grid item, so all three must keep the same length and order.
     */
    private static final int[] MODES = {2, 3, 4, 6};
    private static final int[] MODE_NAMES = {R.string.aas_string_email, R.string.aas_string_facebook,
            R.string.aas_string_google, R.string.aas_string_twitter};
    private static final int[] MODE_ICONS = {R.drawable.aas_icon_email, R.drawable.aas_icon_facebook,
            R.drawable.aas_icon_google, R.drawable.aas_icon_twitter};
    /**
     * Fetched once when the fragment is constructed. The same delegates then receive the binds,
     * unbinds, activity results and exit calls.
     */
    private final List<ThirdLoginSdkDelegate> delegates = LoginCenter.thirdLoginSdks();
    private UserAccountBindAdatper bindAdapter;
    private UserManagerAdatper operationAdapter;
    private TextView playerText;
    /**
     * One runnable, reused for every post to the main thread after a bind or unbind succeeds.
     */
    private final Runnable refreshNow = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aas_fragment_user_manager, container, false);
        ((TextView) view.findViewById(R.id.aas_user_common_title_textview)).setText(R.string.aas_string_user_center);
        view.findViewById(R.id.aas_user_manager_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        playerText = view.findViewById(R.id.aas_user_info_text);
        bindAdapter = new UserAccountBindAdatper(getActivity());
        bindAdapter.setOnItemClick(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, int mode) {
                // The int passed with the item is ignored; the mode is read from the data object.
                onAccountClicked((UserBindData) data);
            }
        });
        RecyclerView binds = view.findViewById(R.id.aas_user_bind_list);
        // Two columns, so the four account modes fill two rows.
        binds.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        binds.setAdapter(bindAdapter);
        operationAdapter = new UserManagerAdatper(getActivity());
        operationAdapter.setOnItemClick(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, int type) {
                onOperationClicked(type);
            }
        });
        RecyclerView operations = view.findViewById(R.id.aas_user_operation_list);
        operations.setLayoutManager(new LinearLayoutManager(getActivity()));
        operations.setAdapter(operationAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up changes made by the login or verify screens this fragment
        // starts, once the user returns to it.
        refresh();
    }

    private void refresh() {
        // A posted refresh can run after the fragment is detached, when getString and the views
        // can no longer be used.
        if (!isAdded()) {
            return;
        }
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        // Shows the active player's ggid, or a dash when there is no active player.
        playerText.setText(getString(R.string.aas_string_player, user == null ? "-" : user.ggid));
        List<UserBindData> binds = new ArrayList<>();
        for (int i = 0; i < MODES.length; i++) {
            UserBindData data = new UserBindData();
            data.accountMode = MODES[i];
            data.text = getString(MODE_NAMES[i]);
            data.iconid = MODE_ICONS[i];
            data.isgrid = true;
            // A mode counts as bound when the active player has any account of it. With no active
            // player, every item shows not bound.
            data.isbinded = user != null && user.findAccountByMode(MODES[i]) != null;
            data.status = getString(data.isbinded ? R.string.aas_string_bound : R.string.aas_string_not_bound);
            binds.add(data);
        }
        bindAdapter.setDataList(binds);
        List<UserOperationData> operations = new ArrayList<>();
        operations.add(operation(OPERATION_VERIFY_EMAIL, R.string.aas_string_verify_email, R.drawable.aas_icon_email));
        operations.add(operation(OPERATION_SWITCH_ACCOUNT, R.string.aas_string_switch_account, R.drawable.aas_icon_switch));
        operationAdapter.setDataList(operations);
    }

    private UserOperationData operation(int type, int text, int icon) {
        UserOperationData data = new UserOperationData();
        data.type = type;
        data.text = getString(text);
        data.iconid = icon;
        return data;
    }

    private void onAccountClicked(final UserBindData data) {
        // Mode 2 is handled here without delegates: an unbound item opens the login screen in
        // bind-e-mail mode, and a bound one does nothing.
        if (data.accountMode == 2) {
            if (!data.isbinded) {
                startActivity(new Intent(getActivity(), AccountLoginActivity.class).putExtra(AccountLoginActivity.EXTRA_BIND_EMAIL, true));
            }
            return;
        }
        // Every delegate whose isThis accepts the mode is called, so if more than one matches,
        // each starts its own bind or unbind.
        for (ThirdLoginSdkDelegate delegate : delegates) {
            if (!delegate.isThis(data.accountMode)) {
                continue;
            }
            if (data.isbinded) {
                delegate.unbind(getActivity(), new ThirdSdkUnbindCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Drops the account of that mode from the active player, then rebuilds the
                        // grid on the main thread.
                        LoginUserManager.getCurrentActiveLoginUser().bindAccount(data.accountMode, false);
                        ThreadHelper.runOnMainThread(refreshNow);
                    }

                    @Override
                    public void onFail(Throwable throwable, int code) {
                        show(AASErrors.getUnbindErrorMessage(code));
                    }
                });
            } else {
                delegate.bind(getActivity(), new ThirdSdkLoginCallback() {
                    @Override
                    public void onLoginSuccess(LoginUser loginUser) {
                        // This only refreshes the screen; the bound state shown comes from what
                        // the active player holds when refresh runs.
                        ThreadHelper.runOnMainThread(refreshNow);
                    }

                    @Override
                    public void onLoginFailed(int code) {
                        show(AASErrors.getLoginErrorMessge(code));
                    }
                });
            }
        }
    }

    private void onOperationClicked(int type) {
        if (type == OPERATION_VERIFY_EMAIL) {
            LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
            // Verifying needs an active player with a mode-2 account. Otherwise a toast explains
            // why and no screen opens.
            if (user == null || user.findAccountByMode(2) == null) {
                show(R.string.aas_string_user_unbound_mailbox);
                return;
            }
            startActivity(new Intent(getActivity(), AccountUserVerifyPwdActivity.class));
        } else if (type == OPERATION_SWITCH_ACCOUNT) {
            // Opens the login screen without the bind extra, as a plain login used to change
            // player.
            startActivity(new Intent(getActivity(), AccountLoginActivity.class));
        }
    }

    private void show(int message) {
        Utils.showToastTip(getActivity(), getString(message), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens opened by the third-party SDKs come back to this fragment, so every
        // delegate is given each result to pick out its own.
        for (ThirdLoginSdkDelegate delegate : delegates) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Each delegate's exit runs before the fragment's own teardown.
        for (ThirdLoginSdkDelegate delegate : delegates) {
            delegate.exit();
        }
        super.onDestroy();
    }
}
