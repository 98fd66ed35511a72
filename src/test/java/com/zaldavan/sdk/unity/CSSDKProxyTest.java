/*
 * Drives the Unity bridge CSSDKProxy through the customer service SDK against a local server:
 * start, extra messages attached to a ticket, polling for new replies, and opening the FAQ screen.
 * Each answer to the game lands in the player's messages list, with the receiving object's name at
 * index 0 and the message text at index 2.
 */
package com.zaldavan.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.game.testing.Await;
import com.game.testing.CustomerService;
import com.game.testing.UnityGame;
import com.standin.server.CServiceStandIn;
import com.standin.server.StandInServer;
import com.zaldavan.sdk.cservice.activity.FaqActivity;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class CSSDKProxyTest {

    /**
     * Waits until at least count messages have reached the player, then gives the text of the
     * count-th one, counted from 1.
     */
    private static String lastMessage(UnityGame game, int count) {
        assertTrue(Await.until(() -> game.player.messages.size() >= count));
        return game.player.messages.get(count - 1)[2];
    }

    @Test
    public void bridgeStartsTheServiceOpensItAndReportsNewReplies() throws Exception {
        StandInServer.start();
        UnityGame game = Robolectric.buildActivity(UnityGame.class).setup().get();
        CSSDKProxy.init("demo-cs-key");
        // The start finishes on other threads, so the test waits for GlobalData to hold three type
        // items before it checks the UI color.
        assertTrue(Await.until(() -> GlobalData.getTypeItems().size() == 3));
        assertEquals(Color.parseColor("#00897B"), GlobalData.getUiColor());

        // The "role" pair has an empty value, so convertJsonToMap leaves it out and the ticket's
        // extra holds only server=s1.
        CSSDKProxy.addExtraMsg("{\"array\":[{\"k\":\"server\",\"v\":\"s1\"},{\"k\":\"role\",\"v\":\"\"}]}");
        CustomerService.sendTicket(game, 2, "My gems did not arrive");
        CServiceStandIn.Ticket ticket = CServiceStandIn.tickets.values().iterator().next();
        assertEquals("{\"server\":\"s1\"}", ticket.extra.toString());

        CSSDKProxy.setNewReplayCallback("ServiceObject", "OnReply");
        // No reply exists yet, so the poll answers msg "N".
        assertEquals("{\"callbackMessageKeyFunctionName\":\"CSSDK_REPLY_Success\",\"callbackMessageKeyParameter\":\"N\",\"msg\":\"N\"}",
                lastMessage(game, 1));
        CServiceStandIn.reply(ticket.id, "Your gems are there now.");
        CSSDKProxy.setNewReplayCallback("ServiceObject", "OnReply");
        // Once the server has replied to the ticket, the same poll answers "Y", sent to the object
        // named in setNewReplayCallback.
        assertTrue(lastMessage(game, 2).contains("\"msg\":\"Y\""));
        assertEquals("ServiceObject", game.player.messages.get(1)[0]);

        CSSDKProxy.feedback();
        // Robolectric records the started activity instead of launching it, so the next started
        // intent shows that feedback opened FaqActivity.
        assertEquals(FaqActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // a failed start leaves the working key in use
        assertEquals("unknown app key", CustomerService.init(game, "unknown-key"));
        CSSDKProxy.setNewReplayCallback("ServiceObject", "OnReply");
        assertTrue(lastMessage(game, 3).contains("\"msg\":\"Y\""));
    }
}
