/*
 * Helpers shared by the account screen tests. start brings up the StandInServer, initialises the
 * SDK and returns a list that records each login result the game's callback receives. openScreen
 * asks the SDK for its login screen and builds that activity from the intent the SDK started.
 * answerFacebook completes the Facebook login that a screen launched by returning a token result
 * to it. Call start before openScreen, because the callback list and SDK state it sets up are what
 * the later steps and assertions read.
 */
package com.fenbenix.sdk.account.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.fenbenix.sdk.account.AASGgidCallback;
import com.fenbenix.sdk.account.AASdk;
import com.standin.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Starts the account SDK as a game does, opens its login screen, and answers for Facebook.
 */
final class AccountScreens {
    private AccountScreens() {
    }

    /** The logins that the game is told, as "ggid mode m" or "failed code". */
    static List<String> start() throws Exception {
        StandInServer.start();
        AASdk.initSdk(RuntimeEnvironment.getApplication(), "demo-product");
        // The list is synchronized because the callbacks can arrive on the SDK's own threads while
        // the test thread polls the list through Await.
        final List<String> logins = Collections.synchronizedList(new ArrayList<>());
        AASdk.setAAUGgidCallback(new AASGgidCallback() {
            @Override
            public void onGameGuestIdLoginSuccess(String ggid, int mode) {
                // A success is recorded as the ggid, then "mode", then the mode number, so tests
                // can compare it with the server player's ggid.
                logins.add(ggid + " mode " + mode);
            }

            @Override
            public void onGameGuestIdLoginFailed(int errorCode, String message) {
                // A failure keeps only its code, so the "failed" prefix tells it apart from a
                // success.
                logins.add("failed " + errorCode);
            }
        });
        return logins;
    }

    /** Hands the screen what Facebook's login gives back: an access token of that Facebook user. */
    static void answerFacebook(Activity screen, String userId) {
        // Takes the intent that the Facebook login started for a result. Taking it consumes it, so
        // each call needs one new launch.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The original request is kept because the token result is built against it.
        LoginClient.Request request = asked.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The user id is the one passed in, and the token string is fixed at fb-token, which the
        // user centre test later reads back through AASdk.
        AccessToken token = new AccessToken("fb-token", "100000000000001", userId, Collections.singleton("public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(4102444800000L), new Date(), null, null);
        // Delivers RESULT_OK to the screen as though the Facebook activity had returned, so the
        // screen's own result handling carries out the rest of the login.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
    }

    /**
     * relogin goes to AASdk.accountLogin unchanged. The intent is then checked to be the login
     * activity and built through setup, so the screen is created, started and resumed.
     */
    static AccountLoginActivity openScreen(boolean relogin) {
        Application app = RuntimeEnvironment.getApplication();
        AASdk.accountLogin(app, relogin);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AccountLoginActivity.class, intent).setup().get();
    }
}
