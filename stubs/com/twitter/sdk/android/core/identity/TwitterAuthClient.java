package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit (a sign-in service, not served): authorize asks the device's Twitter
 * sign-in (action AUTHORIZE) for a token; its answer comes back through onActivityResult with
 * request code 140 and the extras "tk" (token) and "ts" (secret).
 */
public class TwitterAuthClient {
    public static final String AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        try {
            activity.startActivityForResult(new Intent(AUTHORIZE), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.failure(new TwitterException("no Twitter sign-in on this device"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> answer = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("tk")) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts"));
            answer.success(new Result<>(new TwitterSession(token)));
        } else {
            answer.failure(new TwitterException("authorization was cancelled"));
        }
    }
}
