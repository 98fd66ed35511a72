/*
 * Checks that the Unity bridge still reaches the game while UnityPlayer.currentActivity is null. A
 * running UnityGame holds a UnityPlayer that records messages. The bridge is initialised with a
 * game object name and a method name, and a guest then registers. The first message the player
 * receives must be addressed to that object and carry the ggid login success event.
 */
package com.fenbenix.sdk.account.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenix.sdk.account.business.LoginCenter;
import com.game.testing.Await;
import com.game.testing.UnityGame;
import com.standin.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AASDKProxyTest {
    @Test
    public void bridgeFindsTheGameAmongTheRunningActivitiesAndAnswersThroughUnity() throws Exception {
        StandInServer.start();
        final UnityGame game = Robolectric.buildActivity(UnityGame.class).setup().get();
        // Unity has not set its current activity yet
        UnityPlayer.currentActivity = null;
        AASDKProxy.initSdk("AccountObject", "OnAccount", "demo-product");
        // The ggid login is requested through the bridge before the guest registers, so the
        // success comes back through the bridge's callback.
        AASDKProxy.AAUGgidLogin();
        LoginCenter.guestRegister();
        assertTrue(Await.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !game.player.messages.isEmpty();
            }
        }));
        // In each recorded message, entry 0 is the game object and entry 2 is the text.
        assertEquals("AccountObject", game.player.messages.get(0)[0]);
        assertTrue(game.player.messages.get(0)[2].contains("\"AASDK_Ggid_Login_Success\""));
    }
}
