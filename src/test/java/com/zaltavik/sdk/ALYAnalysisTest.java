package com.zaltavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.calsario.config.ConfigManager;
import com.game.testing.Await;
import com.standin.server.AnalyticsStandIn;
import com.standin.server.StandInServer;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.controller.AnalysisController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ALYAnalysisTest {

    /** Keeps what a conversion or pay-user-layer listener was told. */
    static class Answers implements AFConversionDataResultListener, PayUserLayerDataListener {
        final List<String> got = new ArrayList<>();

        @Override
        public synchronized void onSuccess(String value) {
            got.add("ok:" + value);
        }

        @Override
        public synchronized void onFail(String reason) {
            got.add("fail:" + reason);
        }
    }

    private static boolean serverHas(String event) {
        synchronized (AnalyticsStandIn.events) {
            return AnalyticsStandIn.events.stream().anyMatch(e -> e[1].equals(event));
        }
    }

    private static long storedEvents(Application app) {
        String path = app.getDatabasePath("aly_events_" + app.getPackageName().replace('.', '_') + ".db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "aly_event");
        }
    }

    @Test
    public void startRegistersTheDeviceSendsEventsAndAnswersQueries() throws Exception {
        StandInServer.start();
        AnalyticsStandIn.switchOff("demo-product", "switched_off");
        Application app = RuntimeEnvironment.getApplication();
        List<String> userIds = new ArrayList<>();
        ALYAnalysis.registGetUserIdListener(userIds::add);

        ALYAnalysis.init(app, "demo-product", "demo-secret");
        assertTrue("user id reaches the listener", Await.until(() -> !userIds.isEmpty()));
        assertEquals(ALYAnalysis.getUserId(), userIds.get(0));
        assertTrue(Await.until(() -> !AnalysisController.getInstance().isKeyEnabled("switched_off")));
        ConfigManager.sendInstall();
        assertTrue("the install report reaches the server", Await.until(() -> !AnalyticsStandIn.installs.isEmpty()));
        assertEquals(userIds.get(0), AnalyticsStandIn.installs.get(0).get("use_id"));

        ALYAnalysis.log("switched_off");
        ALYAnalysis.log("level_up", "7");
        ALYAnalysis.log("purchase", Map.of("item", "sword"));
        assertTrue("events reach the server", Await.until(() -> serverHas("level_up") && serverHas("purchase")));
        assertFalse(serverHas("switched_off"));
        assertTrue("sent events leave the table", Await.until(() -> storedEvents(app) == 0));

        Answers conversion = new Answers();
        ALYAnalysis.getConversionData("{\"af_status\":\"Non-organic\",\"campaign\":\"spring\"}", conversion);
        AnalyticsStandIn.payUserLayers.put(userIds.get(0), "whale");
        Answers layer = new Answers();
        ALYAnalysis.getPayUserLayerData(layer);
        assertTrue(Await.until(() -> conversion.got.size() == 1 && layer.got.size() == 1));
        assertEquals(List.of("ok:spring"), conversion.got);
        assertEquals(List.of("ok:whale"), layer.got);
        ALYAnalysis.setAFId("af-42");
        assertTrue(Await.until(() -> "af-42".equals(AnalyticsStandIn.attributionIds.get(userIds.get(0)))));

        // refused: the server knows no pay layer for this user, nor this app secret
        AnalyticsStandIn.payUserLayers.clear();
        ALYAnalysis.getPayUserLayerData(layer);
        AnalysisController.getInstance().getConfig().token = "wrong-secret";
        ALYAnalysis.getConversionData("{\"af_status\":\"Organic\"}", conversion);
        assertTrue(Await.until(() -> conversion.got.size() == 2 && layer.got.size() == 2));
        assertEquals("fail:error code in json : 401", conversion.got.get(1));
        assertEquals("fail:error code in json : 404", layer.got.get(1));
    }
}
