package com.fenbenix.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenbenix.sdk.account.activity.AccountLoginActivity;

import com.game.testing.Await;
import com.standin.server.AccountStandIn;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AASdkTest {

    /** Keeps what the ggid and token callbacks were told. */
    static class Results implements AASGgidCallback, AASTokenCallback {
        final List<String> got = new ArrayList<>();

        @Override
        public void onGameGuestIdLoginSuccess(String ggid, int mode) {
            got.add("ggid " + ggid + " mode " + mode);
        }

        @Override
        public void onGameGuestIdLoginFailed(int errorCode, String message) {
            got.add("ggid failed " + errorCode + ": " + message);
        }

        @Override
        public void onUserTokenLoginSuccess(String token, int mode) {
            got.add("token " + token + " mode " + mode);
        }

        @Override
        public void onUserTokenLoginFailed(int errorCode, String message) {
            got.add("token failed " + errorCode + ": " + message);
        }
    }

    @Test
    public void newPlayerChoosesGuestWhomTheServerLaterForgets() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Results results = new Results();
        AASdk.initSdk(app, "demo-product");
        AASdk.setAAUGgidCallback(results);
        AASdk.setAAUTokenCallback(results);

        // a new player chooses on the login screen: a guest
        AASdk.accountLogin(app);
        // accountLogin opens the login screen rather than logging in, since no player is stored
        // yet.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(AccountLoginActivity.class, screen).setup().get().findViewById(R.id.aas_login_guest).performClick();
        // A guest login gives two entries: the ggid first, then the token.
        assertTrue(Await.until(() -> results.got.size() == 2));
        AccountStandIn.Player player = AccountStandIn.players.values().iterator().next();
        assertEquals(List.of("ggid " + player.ggid + " mode 1", "token " + player.atoken + " mode 1"), results.got);
        assertEquals(player.ggid, AASdk.getLoginedGGid());
        assertEquals("demo-product", player.pdtid);

        // the stored player logs in again (StoredPlayerLoginTest), but the server no longer knows
        // it: its code and the SDK's message reach the callbacks
        AccountStandIn.players.clear();
        AASdk.accountLogin(app);
        // Two more entries arrive; only the third, the ggid failure with code 20201, is checked.
        assertTrue(Await.until(() -> results.got.size() == 4));
        assertEquals("ggid failed 20201: The account does not exist.", results.got.get(2));
    }
}
