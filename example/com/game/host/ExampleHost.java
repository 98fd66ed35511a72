/*
 * Drives three SDK bridges from a Robolectric test the way a Unity game's scripts would. A host
 * activity makes a UnityPlayer. Then the analytics, account and customer service steps each call
 * static proxy methods, wait with Await, and print what the server side recorded and what reached
 * host.mUnityPlayer.messages. The field printed is a cursor into that message list that all steps
 * share. Each wait is written as printed plus the number of new messages the step expects, and
 * printMessages moves the cursor to the end, so every step counts from where the previous one
 * stopped.
 */
package com.game.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.text.TextUtils;

import com.game.testing.Await;
import com.game.testing.CustomerService;
import com.fenbenix.sdk.account.activity.AccountLoginActivity;
import com.fenbenix.sdk.account.unity.AASDKProxy;
import com.standin.server.AccountStandIn;
import com.standin.server.AnalyticsStandIn;
import com.standin.server.StandInServer;
import com.standin.server.CServiceStandIn;
import com.unity3d.player.UnityPlayer;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.unity.CSSDKProxy;
import com.zaltavik.unity.UPTraceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays a Unity game's part. A host activity holds a UnityPlayer as a Unity activity
 * does; the game's scripts call the SDKs' bridges, and what comes back through UnitySendMessage is
 * printed. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The game's activity, as Unity makes it. */
    public static class HostActivity extends Activity {
        /**
         * Made in onCreate; its messages list holds the game's received UnitySendMessage calls as
         * {object, method, text}, which every wait and printMessages reads.
         */
        protected UnityPlayer mUnityPlayer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mUnityPlayer = new UnityPlayer(this);
        }
    }

    private HostActivity host;
    /**
     * How many entries of host.mUnityPlayer.messages were already printed; it stays unchanged
     * between a step's waits until that step calls printMessages.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Started before the activity and any bridge call; later checks read the tickets, players
        // and events recorded by the StandIn classes.
        StandInServer.start();
        // setup() runs the activity through create, start and resume, so onCreate has made
        // mUnityPlayer before any bridge is called.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        System.out.println("host: " + host.getClass().getSimpleName() + " runs, UnityPlayer.currentActivity set: "
                + (UnityPlayer.currentActivity == host));
        // Analytics runs first while printed is still 0, which is why its wait compares the
        // message count with a plain 2.
        analytics();
        account();
        customerService();
    }

    /** The customer service bridge: start, extra fields, the service's screens, the new-reply check. */
    private void customerService() throws Exception {
        System.out.println("== customer service (CSSDKProxy)");
        CSSDKProxy.init("demo-cs-key");
        // init returns before the FAQ types arrive; the count printed next is only meaningful once
        // the list is non-empty.
        Await.until(() -> !GlobalData.getTypeItems().isEmpty());
        System.out.println("FAQ types from the server: " + GlobalData.getTypeItems().size());
        // Extra fields use the same JSON shape as logMap below: an "array" of objects with "k" and
        // "v".
        CSSDKProxy.addExtraMsg("{\"array\":[{\"k\":\"server\",\"v\":\"eu-1\"}]}");
        CSSDKProxy.setNewReplayCallback("ServiceObject", "OnReply");
        CSSDKProxy.feedback();
        // getNextStartedActivity hands back, and removes, the intent recorded by the feedback call
        // just above.
        System.out.println("opened: " + shadowOf(host).getNextStartedActivity().getComponent().getShortClassName());
        // the player sends a ticket from the feedback screen, and an agent answers it
        System.out.println("ticket sent: " + CustomerService.sendTicket(host, 2, "My gems did not arrive"));
        // Every ticket the server side holds gets an agent reply, so the new-reply check has
        // something to find.
        for (CServiceStandIn.Ticket t : CServiceStandIn.tickets.values()) {
            System.out.println("server ticket " + t.id + ": " + t.title + ", extra " + t.extra);
            CServiceStandIn.reply(t.id, "Your gems are there now.");
        }
        // Called again once the replies exist; the wait below expects two more messages than were
        // printed before this step.
        CSSDKProxy.setNewReplayCallback("ServiceObject", "OnReply");
        Await.until(() -> host.mUnityPlayer.messages.size() >= printed + 2);
        printMessages();
    }

    /** The account bridge: the player picks a guest on the first login, who is found again on the next. */
    private void account() {
        System.out.println("== account (AASDKProxy)");
        AASDKProxy.initSdk("AccountObject", "OnAccount", "demo-product");
        AASDKProxy.AAUGgidLogin();
        AASDKProxy.AAUTokenLogin();
        // No player is stored yet, so this first login opens the login screen instead of logging
        // in directly.
        AASDKProxy.accountLogin();
        // a new player gets the login screen, and chooses to play as a guest
        Intent screen = shadowOf(host).getNextStartedActivity();
        System.out.println("opened: " + screen.getComponent().getShortClassName());
        // The screen is built from the recorded intent; the guest click starts a guest
        // registration and closes the screen.
        Robolectric.buildActivity(AccountLoginActivity.class, screen).setup().get()
                .findViewById(com.fenbenix.sdk.account.R.id.aas_login_guest).performClick();
        Await.until(() -> host.mUnityPlayer.messages.size() >= printed + 2);
        System.out.println("logged-in ggid: " + AASDKProxy.getLoginedGGid());
        // The guest is stored now, so this login needs no screen. printed has not moved since the
        // first wait, so the next wait for printed + 4 means two further messages.
        AASDKProxy.accountLogin();
        Await.until(() -> host.mUnityPlayer.messages.size() >= printed + 4);
        System.out.println("server players: " + AccountStandIn.players.keySet());
        printMessages();
    }

    /** The analytics bridge, as a game's scripts call it. */
    private void analytics() {
        System.out.println("== analytics (UPTraceProxy)");
        UPTraceProxy.initTrace("TraceObject", "OnTrace", "demo-product", "demo-secret", 0);
        // initTrace does not wait for the user id; the id printed and used at the payUserLayers
        // entry below must already be set.
        Await.until(() -> !TextUtils.isEmpty(UPTraceProxy.getUserId()));
        System.out.println("user id: " + UPTraceProxy.getUserId() + ", open id: " + UPTraceProxy.getOpenId());
        UPTraceProxy.setCustomerId("player-7");
        System.out.println("customer id: " + UPTraceProxy.getCustomerId());
        UPTraceProxy.logKey("tutorial_done");
        UPTraceProxy.logString("level_up", "12");
        UPTraceProxy.logMap("purchase", "{\"array\":[{\"k\":\"item\",\"v\":\"sword\"}]}");
        UPTraceProxy.countKey("battle");
        UPTraceProxy.guestLogin("player-7");
        UPTraceProxy.guestLogin("");
        UPTraceProxy.logReport("demo-app", "error", "shader_failed");
        UPTraceProxy.initReport("https://api.analytics.example/v1/duration/query",
                "https://api.analytics.example/v1/duration/report", "demo-product", "demo-secret");
        Await.idle(3000);
        UPTraceProxy.onAppPause();
        UPTraceProxy.onAppResume();
        // Gives the server side a layer for this user before getPayUserLayer asks for it.
        AnalyticsStandIn.payUserLayers.put(UPTraceProxy.getUserId(), "dolphin");
        UPTraceProxy.getConversionData("{\"af_status\":\"Non-organic\",\"campaign\":\"winter\"}");
        UPTraceProxy.getPayUserLayer();
        // The wait needs at least four events, a login trace, a log report, a duration and two
        // game messages, so all the calls above have been answered before anything is printed.
        Await.until(() -> AnalyticsStandIn.events.size() >= 4 && !AnalyticsStandIn.logins.isEmpty()
                && !AnalyticsStandIn.reports.isEmpty() && !AnalyticsStandIn.durations.isEmpty()
                && host.mUnityPlayer.messages.size() >= 2);
        // The loop holds the events list's lock while it reads the list.
        synchronized (AnalyticsStandIn.events) {
            for (String[] e : AnalyticsStandIn.events) {
                System.out.println("server event: user " + e[0] + ", " + e[1] + " = " + e[2]);
            }
        }
        for (Map<String, String> login : AnalyticsStandIn.logins) {
            System.out.println("server login trace: " + login.get("account_type") + " " + login.get("game_account_id")
                    + " of user " + login.get("user_id"));
        }
        for (Map<String, String> report : AnalyticsStandIn.reports) {
            System.out.println("server log report: " + report.get("category") + " " + report.get("event_name")
                    + " " + report.get("event_id"));
        }
        for (String[] d : AnalyticsStandIn.durations) {
            System.out.println("server duration: user " + d[0] + " in front " + d[1] + " ms");
        }
        printMessages();
    }

    /** Lets posted work run, then prints the messages the game received since the last call. */
    private void printMessages() {
        // Runs work posted to the main looper first, so messages sent through a Handler are in the
        // list before it is counted.
        ShadowLooper.idleMainLooper();
        synchronized (host.mUnityPlayer.messages) {
            // Advancing printed past each message means the next call prints only messages that
            // arrived after this one.
            for (; printed < host.mUnityPlayer.messages.size(); printed++) {
                String[] m = host.mUnityPlayer.messages.get(printed);
                System.out.println("UnitySendMessage(" + m[0] + ", " + m[1] + ", " + m[2] + ")");
            }
        }
    }
}
