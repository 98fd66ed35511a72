/*
 * Hosts the user-center root fragment and restores LoginCenter's context if it is null. Back-key
 * releases and activity results are forwarded to that fragment. On destroy the activity notifies
 * the close callback registered with LoginCenter.
 */
package com.fenbenix.sdk.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.fragment.BaseFragment;

public class UserManagerActivity extends BaseEditorActivity implements AccountLoginInterface {

    private static final String TAG = "AccountLoginSdk_";

    private BaseFragment baseFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The context is restored before super.onCreate and layout inflation, so it is already set
        // when the fragment is created.
        if(LoginCenter.getContext() == null) {
            LoginCenter.resetContext(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aas_activity_user_manager_layout);
        baseFragment = (BaseFragment) this.getSupportFragmentManager().findFragmentById(R.id.aas_fragment_user_root);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // When the fragment returns true the key is consumed and the activity does not handle
            // the back press itself.
            if(baseFragment != null && baseFragment.onBackKeyDown()){
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Both AccountLoginInterface callbacks are left empty, so login results reaching this activity
     * trigger nothing.
     */
    @Override
    public void onUserLoginSuccessed(LoginUser loginUser) {
    }

    @Override
    public void onUserLoginFailed(int errorCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The close callback is optional; when it is registered, it fires on each destroy of this
        // activity, before super.onDestroy.
        if (LoginCenter.getAasCloseUserCenterCallBack() != null) {
            LoginCenter.getAasCloseUserCenterCallBack().onClosed();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results go straight to the root fragment, and super.onActivityResult is not called.
        baseFragment.onActivityResult(requestCode, resultCode, data);
    }
}
