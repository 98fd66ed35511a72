package com.zaltavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.game.testing.Await;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.standin.server.AnalyticsStandIn;
import com.standin.server.StandInServer;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.utils.codec.StringCipher;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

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

    /** The event as the server received it: {user id, name, value, extra}, or null. */
    private static String[] sent(String event) {
        synchronized (AnalyticsStandIn.events) {
            return AnalyticsStandIn.events.stream().filter(e -> e[1].equals(event)).findFirst().orElse(null);
        }
    }

    private static long storedEvents(Application app) {
        String path = app.getDatabasePath("aly_events_" + app.getPackageName().replace('.', '_') + ".db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "aly_event");
        }
    }

    /** The store's install referrer service on this device, answering with the referrer. */
    private static void storeAnswersReferrer(Application app, String referrer, AtomicBoolean asked) {
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = service.getPackageName();
        info.serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), info);
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle getInstallReferrer(Bundle request) {
                asked.set(true);
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        });
    }

    @Test
    public void startRegistersTheDeviceSendsEventsAndAnswersQueries() throws Exception {
        StandInServer.start();
        AnalyticsStandIn.switchOff("demo-product", "switched_off");
        // the server does not know the product yet: the device gets no user id for now
        AnalyticsStandIn.products.remove("demo-product");
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean referrerAsked = new AtomicBoolean();
        storeAnswersReferrer(app, "utm_source=shop&encrypted=spring", referrerAsked);
        // a marker file in the app's external files switches on the SDK's debug log
        new File(app.getExternalFilesDir(null), AppConstants.dataDirMarker).createNewFile();
        // a channel that an earlier start kept from the promotion config
        SharedPreferencesUtils.init(app);
        SharedPreferencesUtils.putString(AppConstants.KEY_CHANNEL, "store-7");
        List<String> userIds = new ArrayList<>();
        ALYAnalysis.registGetUserIdListener(userIds::add);

        ALYAnalysis.init(app, "demo-product", "demo-secret");
        assertTrue(Await.until(() -> referrerAsked.get() && !AnalysisController.getInstance().isKeyEnabled("switched_off")));
        assertEquals("store-7", AnalyticsStandIn.configs.get(0).get("channel"));
        assertTrue(ALYSDKConstant.debugEnabled);
        // the product becomes known; the customer id that the game sets registers the device again
        AnalyticsStandIn.products.put("demo-product", "demo-secret");
        ALYAnalysis.setCustomerId("c-7");
        assertTrue("user id reaches the listener", Await.until(() -> !userIds.isEmpty()));
        assertEquals(ALYAnalysis.getUserId(), userIds.get(0));
        assertEquals("c-7", AnalyticsStandIn.customerIds.get(userIds.get(0)));
        assertTrue("the install report follows the user id", Await.until(() -> !AnalyticsStandIn.installs.isEmpty()));
        assertEquals(userIds.get(0), AnalyticsStandIn.installs.get(0).get("use_id"));
        assertEquals(userIds.get(0) + "|spring",
                StringCipher.decryptWithKey(AnalyticsStandIn.installs.get(0).get("encrypted"), AppConstants.ENCRYPT_KEY));

        ALYAnalysis.setExtra(Map.of("server", "s1"));
        ALYAnalysis.log("switched_off");
        ALYAnalysis.log("level_up", "7");
        ALYAnalysis.clearExtra();
        ALYAnalysis.log("purchase", Map.of("item", "sword"));
        ALYAnalysis.log("empty_params", new HashMap<>());
        ALYAnalysis.log("no_params", (List<Map<String, String>>) null);
        assertTrue("events reach the server", Await.until(() -> sent("level_up") != null && sent("purchase") != null
                && sent("no_params") != null));
        assertNull(sent("switched_off"));
        assertNull("an empty map is dropped", sent("empty_params"));
        assertEquals("[server:s1]", sent("level_up")[3]);
        assertEquals("no extra after clearExtra", "", sent("purchase")[3]);
        assertTrue("sent events leave the table", Await.until(() -> storedEvents(app) == 0));

        Answers conversion = new Answers();
        ALYAnalysis.getConversionData("{\"af_status\":\"Non-organic\",\"campaign\":\"spring\"}", conversion);
        AnalyticsStandIn.payUserLayers.put(userIds.get(0), "whale");
        Answers layer = new Answers();
        ALYAnalysis.getPayUserLayerData(layer);
        assertTrue(Await.until(() -> conversion.got.size() == 1 && layer.got.size() == 1));
        ALYAnalysis.getConversionData("{\"af_status\":\"Non-organic\",\"campaign\":\"summer\"}", conversion);
        assertTrue(Await.until(() -> conversion.got.size() == 2));
        assertEquals(List.of("ok:spring", "ok:summer"), conversion.got);
        assertEquals(List.of("ok:whale"), layer.got);
        ALYAnalysis.setAFId("af-42");
        assertTrue(Await.until(() -> "af-42".equals(AnalyticsStandIn.attributionIds.get(userIds.get(0)))));
        // a call while the first request still runs is dropped, as the SDK does: ask until it goes through
        assertTrue(Await.until(() -> {
            ALYAnalysis.setAFId("af-43");
            return "af-43".equals(AnalyticsStandIn.attributionIds.get(userIds.get(0)));
        }));

        // refused: the server knows no pay layer for this user, nor this app secret
        AnalyticsStandIn.payUserLayers.clear();
        ALYAnalysis.getPayUserLayerData(layer);
        AnalysisController.getInstance().getConfig().token = "wrong-secret";
        ALYAnalysis.getConversionData("{\"af_status\":\"Organic\"}", conversion);
        assertTrue(Await.until(() -> conversion.got.size() == 3 && layer.got.size() == 2));
        assertEquals("fail:error code in json : 401", conversion.got.get(2));
        assertEquals("fail:error code in json : 404", layer.got.get(1));
        assertEquals("one install report", 1, AnalyticsStandIn.installs.size());
    }
}
