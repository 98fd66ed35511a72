package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for Twitter Kit (a sign-in service, not served):  the settings of Twitter.initialize. The consumer key and
 * secret are the app's string resources com.twitter.sdk.android.CONSUMER_KEY and CONSUMER_SECRET.
 */
public class TwitterConfig {
    final TwitterAuthConfig authConfig;

    private TwitterConfig(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Logging is the only debug output of the stand-in, and it has none. */
        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(new TwitterAuthConfig(string("com.twitter.sdk.android.CONSUMER_KEY"),
                    string("com.twitter.sdk.android.CONSUMER_SECRET")));
        }

        private String string(String name) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return id == 0 ? "" : context.getString(id);
        }
    }
}
