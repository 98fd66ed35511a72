/*
 * Shows the login choices. A two-page pager holds the e-mail login page (0) and the register page
 * (1). Buttons offer a new guest and the third-party logins listed in THIRD_BUTTONS, each a view
 * id paired with a login mode. Successful logins go through LoginCenter, which tells the game's
 * callbacks, and then the screen closes through finishNow. Failed logins show a toast and leave
 * the screen open. In bind mode only the register page shows, and success adds an e-mail account
 * to the current player instead of logging in.
 */
package com.fenbenix.sdk.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.fragment.AccountBaseSubFragment;
import com.fenbenix.sdk.account.fragment.AccountLoginSubFragment;
import com.fenbenix.sdk.account.fragment.AccountRegistSubFragment;
import com.fenbenix.sdk.account.third.ThirdLoginSdkDelegate;
import com.fenbenix.sdk.account.third.ThirdSdkLoginCallback;
import com.fenbenix.sdk.account.third.ult.FBUltEntity;
import com.fenbenix.sdk.account.third.view.FBListWindowAdapter;
import com.fenbenix.sdk.account.view.AASNoScrollViewPager;

import java.util.Collections;
import java.util.List;

/**
 * The login screen that LoginCenter.loginNow shows when the player must choose: the e-mail login
 * and register pages, a new guest, Facebook, Google, Twitter and Facebook Ult, and, when the game
 * asked for it, the relogin view that keeps the stored player ("give up" choosing). The user
 * centre opens its register page alone to bind an e-mail account.
 */
public class AccountLoginActivity extends BaseEditorActivity implements AccountBaseSubFragment.LoginListener, View.OnClickListener {
    /** Extra: the register page binds an e-mail account to the current player instead. */
    public static final String EXTRA_BIND_EMAIL = "bind_email";
    /**
     * The e-mail account's mode, used in the click logs, the login record and when binding.
     */
    private static final int MODE_EMAIL = 2;
    /**
     * Each pair is {button view id, login mode}; onClick and thirdLogin look up the mode by the
     * tapped id, so Facebook is 3 and Facebook Ult is 10.
     */
    private static final int[][] THIRD_BUTTONS = {{R.id.aas_login_facebook, 3}, {R.id.aas_login_google, 4},
            {R.id.aas_login_twitter, 6}, {R.id.aas_login_fbult, 10}};
    /**
     * A new set of delegates for each screen; every one is given onActivityResult and exit,
     * whichever was used.
     */
    private final List<ThirdLoginSdkDelegate> delegates = LoginCenter.thirdLoginSdks();
    private AASNoScrollViewPager pager;
    private boolean bindEmail;
    /**
     * Posted through runOnMainThread because the request callbacks that finish the screen may not
     * run on the main thread.
     */
    private final Runnable finishNow = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aas_activity_account_login);
        ((TextView) findViewById(R.id.aas_user_common_title_textview)).setText(R.string.aas_string_action_login);
        pager = findViewById(R.id.aas_login_viewpager);
        // Position 0 is the login page and 1 the register page; setCurrentItem(1) throughout means
        // the register page.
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
        for (int id : new int[]{R.id.aas_tab_login, R.id.aas_tab_regist, R.id.aas_user_manager_title_back, R.id.aas_login_guest}) {
            findViewById(id).setOnClickListener(this);
        }
        for (int[] button : THIRD_BUTTONS) {
            findViewById(button[0]).setOnClickListener(this);
        }
        findViewById(R.id.aas_login_google).setVisibility(LoginUserManager.isGpLoginVisible() ? View.VISIBLE : View.GONE);
        // Bind mode returns before the relogin view is set up, so the give-up button never gets a
        // listener here.
        bindEmail = getIntent().getBooleanExtra(EXTRA_BIND_EMAIL, false);
        if (bindEmail) {
            pager.setCurrentItem(1);
            findViewById(R.id.aas_login_tabs).setVisibility(View.GONE);
            findViewById(R.id.aas_login_buttons).setVisibility(View.GONE);
            return;
        }
        LoginUser stored = LoginUserManager.getCurrentActiveLoginUser();
        // The give-up button only gets a listener when a stored player exists, which loginStored
        // relies on.
        if (LoginUserManager.isReloginViewVisible() && stored != null) {
            findViewById(R.id.aas_relogin_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.aas_relogin_text)).setText(getString(R.string.aas_string_relogin_as, stored.ggid));
            findViewById(R.id.aas_relogin_giveup).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aas_tab_login || id == R.id.aas_tab_regist) {
            showPage(id == R.id.aas_tab_regist);
        } else if (id == R.id.aas_user_manager_title_back) {
            // Logs whether the register page was showing when the player backed out.
            AccountLog.logAASBack(pager.getCurrentItem() == 1);
            finish();
        } else if (id == R.id.aas_login_guest) {
            AccountLog.logLoginButtonClick(1);
            // The registration runs on after the screen closes; its result reaches the game
            // through LoginCenter's callbacks, not this screen.
            LoginCenter.guestRegister();
            finish();
        } else if (id == R.id.aas_relogin_giveup) {
            LoginCenter.loginStored();
            finish();
        } else {
            for (int[] button : THIRD_BUTTONS) {
                if (id == button[0]) {
                    thirdLogin(button[1]);
                }
            }
        }
    }

    private void showPage(boolean register) {
        AccountLog.logAASTabClick(register);
        pager.setCurrentItem(register ? 1 : 0);
    }

    @Override
    public void onAccountLoginClicked(final String email, String password) {
        AccountLog.logLoginButtonClick(MODE_EMAIL);
        // Taken before the request so the success and failure logs carry how long the login took.
        final long start = SystemClock.elapsedRealtime();
        LoginRequest.accountLogin(email, password, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult result) {
                LoginCenter.loginSucceeded(MODE_EMAIL, result, email, start);
                ThreadHelper.runOnMainThread(finishNow);
            }

            @Override
            public void onFail(Throwable throwable, int code) {
                AccountLog.logLoginFail(MODE_EMAIL, SystemClock.elapsedRealtime() - start, String.valueOf(code));
                // On failure the screen stays open and only a toast shows the SDK's message for
                // the code.
                showError(AASErrors.getLoginErrorMessge(code));
            }
        });
    }

    /**
     * A third-party login of the mode; Facebook Ult first lets the player choose the Facebook
     * account bound to the stored player.
     */
    private void thirdLogin(int mode) {
        AccountLog.logLoginButtonClick(mode);
        // Facebook Ult goes ahead only once chooseFacebookName returns true; otherwise the login
        // is started later from the chooser.
        if (mode == 10 && !chooseFacebookName()) {
            return;
        }
        for (ThirdLoginSdkDelegate delegate : delegates) {
            // Each delegate whose isThis matches the mode starts a login with this screen as its
            // host.
            if (delegate.isThis(mode)) {
                delegate.login(this, new ThirdSdkLoginCallback() {
                    @Override
                    public void onLoginSuccess(LoginUser loginUser) {
                        LoginCenter.notifyLoginSuccess(loginUser);
                        ThreadHelper.runOnMainThread(finishNow);
                    }

                    @Override
                    public void onLoginFailed(int code) {
                        showError(AASErrors.getLoginErrorMessge(code));
                    }
                });
            }
        }
    }

    /** Whether the stored player's own Facebook name was chosen; the list holds that account alone. */
    private boolean chooseFacebookName() {
        LoginUser stored = LoginUserManager.getCurrentActiveLoginUser();
        // Mode 3 is the Facebook account, the same mode the Facebook button uses.
        Account facebook = stored == null ? null : stored.findAccountByMode(3);
        if (facebook == null || TextUtils.isEmpty(facebook.nickname)) {
            showError(R.string.aas_fb_disable);
            return false;
        }
        // Once the player's own name was picked, the Ult login proceeds without the chooser.
        if (facebook.nickname.equals(LoginCenter.getFbName())) {
            return true;
        }
        FBUltEntity entity = new FBUltEntity();
        entity.setGameGuestId(stored.ggid);
        entity.setFbUserName(facebook.nickname);
        final List<FBUltEntity> entities = Collections.singletonList(entity);
        ListView list = new ListView(this);
        list.setAdapter(new FBListWindowAdapter(this, entities));
        // The popup is 250 dp wide and focusable, so a tap outside it dismisses it.
        final PopupWindow chooser = new PopupWindow(list, Utils.dip2px(this, 250), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: the nickname is "Ann" and fbName is null, so the chooser opens. The tap
                // sets fbName to "Ann", and thirdLogin(10) then finds the names equal and starts
                // the delegate login.
                LoginCenter.setFbName(entities.get(position).getFbUserName());
                chooser.dismiss();
                thirdLogin(10);
            }
        });
        chooser.showAsDropDown(findViewById(R.id.aas_login_fbult));
        // Returns false after opening the chooser, so the first thirdLogin call stops here.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each delegate receives every result and must pick out its own request.
        for (ThirdLoginSdkDelegate delegate : delegates) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Each delegate is exited before the activity itself is torn down.
        for (ThirdLoginSdkDelegate delegate : delegates) {
            delegate.exit();
        }
        super.onDestroy();
    }

    @Override
    public void onAccountRegistClicked(final String email, String password) {
        final long start = SystemClock.elapsedRealtime();
        final LoginUser current = LoginUserManager.getCurrentActiveLoginUser();
        // Binding sends the current player's ggid; a plain registration sends "" for a new
        // account.
        LoginRequest.accountRegistOrBind(bindEmail ? current.ggid : "", password, email, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult result) {
                // A bind adds the e-mail account to the current player and closes the screen
                // without a new login or the register log.
                if (bindEmail) {
                    current.bindAccount(MODE_EMAIL, true);
                    current.findAccountByMode(MODE_EMAIL).accountName = email;
                    ThreadHelper.runOnMainThread(finishNow);
                    return;
                }
                AccountLog.logRegisterSuccess(SystemClock.elapsedRealtime() - start);
                LoginCenter.loginSucceeded(MODE_EMAIL, result, email, start);
                ThreadHelper.runOnMainThread(finishNow);
            }

            @Override
            public void onFail(Throwable throwable, int code) {
                AccountLog.logRegisterFail(SystemClock.elapsedRealtime() - start, String.valueOf(code));
                showError(AASErrors.getLoginErrorMessge(code));
            }
        });
    }

    /**
     * Takes a string resource id and routes it to showToastTip, which shows the toast on the main
     * thread.
     */
    private void showError(int message) {
        Utils.showToastTip(this, getString(message), false);
    }
}
