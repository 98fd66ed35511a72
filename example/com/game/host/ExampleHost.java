package com.game.host;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example: plays a Unity game's part. A host activity holds a UnityPlayer as a Unity activity
 * does; the game's scripts call the SDKs' bridges, and what comes back through UnitySendMessage is
 * printed. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The game's activity, as Unity makes it. */
    public static class HostActivity extends Activity {
        protected UnityPlayer mUnityPlayer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mUnityPlayer = new UnityPlayer(this);
        }
    }

    private HostActivity host;
    private int printed;

    @Test
    public void run() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        System.out.println("host: " + host.getClass().getSimpleName() + " runs, UnityPlayer.currentActivity set: "
                + (UnityPlayer.currentActivity == host));
        printMessages();
    }

    /** Lets posted work run, then prints the messages the game received since the last call. */
    private void printMessages() {
        ShadowLooper.idleMainLooper();
        synchronized (host.mUnityPlayer.messages) {
            for (; printed < host.mUnityPlayer.messages.size(); printed++) {
                String[] m = host.mUnityPlayer.messages.get(printed);
                System.out.println("UnitySendMessage(" + m[0] + ", " + m[1] + ", " + m[2] + ")");
            }
        }
    }
}
