package com.zaltavik.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.game.testing.Await;
import com.game.testing.UnityGame;
import com.standin.server.AnalyticsStandIn;
import com.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UPTraceProxyTest {

    /** How many login results of the account type the server got with that result. */
    private static long loginResults(String type, String result) {
        synchronized (AnalyticsStandIn.events) {
            return AnalyticsStandIn.events.stream().filter(e -> e[1].equals("aly_login_result")
                    && e[2].contains("account_type:" + type) && e[2].contains("result:" + result)).count();
        }
    }

    @Test
    public void bridgeTracksLoginsReportsDurationAndAnswersThroughUnity() throws Exception {
        StandInServer.start();
        UnityGame game = Robolectric.buildActivity(UnityGame.class).setup().get();
        UPTraceProxy.initTrace("TraceObject", "OnTrace", "demo-product", "demo-secret", 0);
        assertTrue(Await.until(() -> !TextUtils.isEmpty(UPTraceProxy.getUserId())));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the app secret stays out of the log", item.msg.contains("demo-secret"));
        }

        UPTraceProxy.guestLogin("player-1");
        UPTraceProxy.logReport("demo-app", "error", "crash");
        UPTraceProxy.initReport("https://api.analytics.example/v1/duration/query",
                "https://api.analytics.example/v1/duration/report", "demo-product", "demo-secret");
        Await.idle(2000);
        UPTraceProxy.onAppPause();
        UPTraceProxy.getConversionData("{\"af_status\":\"Organic\"}");
        assertTrue(Await.until(() -> !AnalyticsStandIn.logins.isEmpty() && !AnalyticsStandIn.reports.isEmpty()
                && !AnalyticsStandIn.durations.isEmpty() && !game.player.messages.isEmpty() && loginResults("guest", "1") == 1));
        assertEquals("a first send is no failed retry", 0, loginResults("guest", "0"));

        Map<String, String> login = AnalyticsStandIn.logins.get(0);
        assertEquals("guest", login.get("account_type"));
        assertEquals("player-1", login.get("game_account_id"));
        assertEquals(UPTraceProxy.getUserId(), login.get("user_id"));
        assertEquals("crash", AnalyticsStandIn.reports.get(0).get("event_id"));
        JSONObject device = new JSONObject(AnalyticsStandIn.reports.get(0).get("device_info"));
        assertTrue(device.getString("resolution").matches("\\d+x\\d+"));
        assertEquals("2000", AnalyticsStandIn.durations.get(0)[1]);
        assertEquals("TraceObject", game.player.messages.get(0)[0]);
        assertEquals("{\"callback_event\":\"AF_OnConversionDataSuccess\",\"callback_data\":\"organic\"}",
                game.player.messages.get(0)[2]);

        UPTraceProxy.facebookLogin("player-2", "fb-token", "fb-user");
        UPTraceProxy.twitterLogin("player-3", "42", "tw-name", "tw-token");
        assertTrue(Await.until(() -> AnalyticsStandIn.logins.size() == 3));
        for (Map<String, String> traced : AnalyticsStandIn.logins) {
            if (traced.get("game_account_id").equals("player-2")) {
                assertEquals("facebook", traced.get("account_type"));
                assertEquals("fb-token", traced.get("open_token"));
            } else if (traced.get("game_account_id").equals("player-3")) {
                assertEquals("twitter", traced.get("account_type"));
            }
        }

        // a login without an account id is refused by the server: sent again five times, each a failed result
        UPTraceProxy.guestLogin("");
        assertTrue(Await.until(() -> loginResults("guest", "0") == 6));
        assertEquals(3, AnalyticsStandIn.logins.size());
    }
}
