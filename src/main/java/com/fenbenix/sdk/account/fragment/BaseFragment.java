package com.fenbenix.sdk.account.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the account SDK's fragments.
 */
public class BaseFragment extends Fragment {

    /** Handles the back key; true when it was used here. */
    public boolean onBackKeyDown() {
        return false;
    }
}
