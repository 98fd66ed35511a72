package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (a sign-in service, not served):  the result of a Twitter call.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
