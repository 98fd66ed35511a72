/*
 * Hosts the lookup-password fragment from its layout and lets that fragment claim the back key
 * first. The default key handling runs only when the fragment is missing or declines.
 */
package com.fenbenix.sdk.account.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.fragment.BaseFragment;

public class UserLookupPwdActivity extends BaseEditorActivity {

    private BaseFragment baseFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aas_activity_user_lookup_pwd_layout);
        // The fragment is looked up after setContentView because it is inflated from that layout.
        // A null result is tolerated by onKeyUp.
        baseFragment = (BaseFragment) this.getSupportFragmentManager().findFragmentById(R.id.aas_fragment_user_lookup_pwd);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(baseFragment != null && baseFragment.onBackKeyDown()){
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
