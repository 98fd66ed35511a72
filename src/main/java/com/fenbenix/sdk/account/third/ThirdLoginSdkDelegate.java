package com.fenbenix.sdk.account.third;

import android.content.Intent;

/**
 * A third-party login (Google, Facebook, Twitter, Facebook Ult): log in, bind to the current
 * player, unbind. The lifecycler is the screen (an Activity) that runs it; its activity results
 * come back through onActivityResult.
 */
public interface ThirdLoginSdkDelegate {
    void login(Object lifecycler, ThirdSdkLoginCallback callback);

    void bind(Object lifecycler, ThirdSdkLoginCallback callback);

    void unbind(Object lifecycler, ThirdSdkUnbindCallback callback);

    void exit();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Whether this delegate logs in with that mode (3 Facebook, 4 Google, 6 Twitter, 10 Facebook Ult). */
    boolean isThis(int loginType);
}
