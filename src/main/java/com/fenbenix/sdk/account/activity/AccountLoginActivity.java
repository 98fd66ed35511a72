package com.fenbenix.sdk.account.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.fragment.AccountBaseSubFragment;
import com.fenbenix.sdk.account.fragment.AccountLoginSubFragment;
import com.fenbenix.sdk.account.fragment.AccountRegistSubFragment;
import com.fenbenix.sdk.account.view.AASNoScrollViewPager;

/**
 * The login screen that LoginCenter.loginNow shows when the player must choose: the e-mail login
 * and register pages, a new guest, and, when the game asked for it, the relogin view that keeps
 * the stored player ("give up" choosing).
 */
public class AccountLoginActivity extends BaseEditorActivity implements AccountBaseSubFragment.LoginListener {
    private static final int MODE_EMAIL = 2;
    private AASNoScrollViewPager pager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aas_activity_account_login);
        pager = findViewById(R.id.aas_login_viewpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new AccountLoginSubFragment() : new AccountRegistSubFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        findViewById(R.id.aas_tab_login).setOnClickListener(v -> showPage(false));
        findViewById(R.id.aas_tab_regist).setOnClickListener(v -> showPage(true));
        findViewById(R.id.aas_user_manager_title_back).setOnClickListener(v -> {
            AccountLog.logAASBack(pager.getCurrentItem() == 1);
            finish();
        });
        findViewById(R.id.aas_login_guest).setOnClickListener(v -> {
            AccountLog.logLoginButtonClick(1);
            LoginCenter.guestRegister();
            finish();
        });
        LoginUser stored = LoginUserManager.getCurrentActiveLoginUser();
        if (LoginUserManager.isReloginViewVisible() && stored != null) {
            findViewById(R.id.aas_relogin_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.aas_relogin_text)).setText(getString(R.string.aas_string_relogin_as, stored.ggid));
            findViewById(R.id.aas_relogin_giveup).setOnClickListener(v -> {
                LoginCenter.loginStored();
                finish();
            });
        }
    }

    private void showPage(boolean register) {
        AccountLog.logAASTabClick(register);
        pager.setCurrentItem(register ? 1 : 0);
    }

    @Override
    public void onAccountLoginClicked(final String email, String password) {
        AccountLog.logLoginButtonClick(MODE_EMAIL);
        final long start = SystemClock.elapsedRealtime();
        LoginRequest.accountLogin(email, password, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult result) {
                LoginCenter.loginSucceeded(MODE_EMAIL, result, email, start);
                ThreadHelper.runOnMainThread(() -> finish());
            }

            @Override
            public void onFail(Throwable throwable, int code) {
                AccountLog.logLoginFail1(MODE_EMAIL, SystemClock.elapsedRealtime() - start, String.valueOf(code));
                showError(AASErrors.getLoginErrorMessge(code));
            }
        });
    }

    @Override
    public void onAccountRegistClicked(final String email, String password) {
        final long start = SystemClock.elapsedRealtime();
        LoginRequest.accountRegistOrBind("", password, email, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult result) {
                AccountLog.logRegisterSuccess(SystemClock.elapsedRealtime() - start);
                LoginCenter.loginSucceeded(MODE_EMAIL, result, email, start);
                ThreadHelper.runOnMainThread(() -> finish());
            }

            @Override
            public void onFail(Throwable throwable, int code) {
                AccountLog.logRegisterFail(SystemClock.elapsedRealtime() - start, String.valueOf(code));
                showError(AASErrors.getLoginErrorMessge(code));
            }
        });
    }

    private void showError(final int message) {
        ThreadHelper.runOnMainThread(() -> Utils.showToastTip(this, getString(message), false));
    }
}
