package com.fenbenix.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.game.testing.Await;
import com.standin.server.AccountStandIn;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game that starts again on a device where a player logged in before (a fresh JVM: its own class). */
@RunWith(RobolectricTestRunner.class)
public class StoredPlayerLoginTest {
    @Test
    public void storedPlayerLogsInAgainAfterTheGameAskedForItsGgid() throws Exception {
        StandInServer.start();
        AccountStandIn.Player player = new AccountStandIn.Player();
        player.ggid = "g7";
        player.pdtid = "demo-product";
        player.atoken = "token-7";
        AccountStandIn.players.put(player.ggid, player);
        Application app = RuntimeEnvironment.getApplication();
        String stored = "{\"users\":[{\"ggid\":\"g7\",\"mode\":1,\"accounts\":[]}],\"active\":\"g7\"}";
        // commit writes at once, so the stored user is in place before initSdk runs.
        app.getSharedPreferences("aas_users", Context.MODE_PRIVATE).edit().putString("users", stored).commit();

        AASdkTest.Results results = new AASdkTest.Results();
        AASdk.initSdk(app, "demo-product");
        AASdk.setAAUGgidCallback(results);
        // Setting up the SDK does not by itself log the stored player in; accountLogin does.
        assertNull(AASdk.getLoginedGGid());
        AASdk.accountLogin(app);
        assertTrue(Await.until(() -> !results.got.isEmpty()));
        assertEquals("ggid g7 mode 1", results.got.get(0));
        assertNull("no login screen", shadowOf(app).getNextStartedActivity());
        assertEquals("g7", AASdk.getLoginedGGid());
        // The stored user list still names g7 after the login.
        assertTrue(app.getSharedPreferences("aas_users", Context.MODE_PRIVATE).getString("users", "").contains("\"g7\""));
    }
}
