/*
 * Drives the login screen's third-party buttons end to end against the StandInServer. A single
 * test runs four phases in order, and each phase depends on the state the previous one leaves.
 * First, a Facebook login creates a player. Next, a relogin picks that player's Facebook Ult
 * account from a popup list. Then Facebook is unbound on the server, and the next Facebook Ult
 * attempt fails with a toast. Finally, a fresh guest has no Facebook account, so Facebook Ult is
 * refused. Results are read from the list that AccountScreens.start records.
 */
package com.fenbenix.sdk.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenix.sdk.account.AASdk;
import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.game.testing.Await;
import com.game.testing.Windows;
import com.standin.server.AccountStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The login screen's third-party buttons (a class of their own: the SDK keeps its players in statics). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * The narrow portrait size gives the button check below a fixed width that every button must
     * fit.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void facebookLoginThenFacebookUltChoosesItsAccount() throws Exception {
        List<String> logins = AccountScreens.start();
        AccountLoginActivity screen = AccountScreens.openScreen(false);
        // Each of the five buttons must have been laid out (width above zero) and must show its
        // text on a single line.
        for (int id : new int[]{R.id.aas_login_guest, R.id.aas_login_facebook, R.id.aas_login_google, R.id.aas_login_twitter, R.id.aas_login_fbult}) {
            TextView button = screen.findViewById(id);
            assertTrue(button.getText() + " fits a 360dp-wide screen", button.getWidth() > 0 && button.getLineCount() == 1);
        }
        screen.findViewById(R.id.aas_login_facebook).performClick();
        AccountScreens.answerFacebook(screen, "fb-user-2");
        // Await moves the paused main looper on while the server round trip runs. The screen
        // finishes once the game has been told of the login.
        assertTrue(Await.until(() -> logins.size() == 1 && screen.isFinishing()));
        // Only one player exists at this point, so the first value in the players map is the one
        // this login created.
        AccountStandIn.Player player = AccountStandIn.players.values().iterator().next();
        // The game is told mode 3 for a Facebook login. The Facebook Ult login below reports mode
        // 10 instead.
        assertEquals(player.ggid + " mode 3", logins.get(0));
        assertEquals("fb-user-2", player.thirdIds.get("facebook"));

        // The Google button is hidden through AASdk before the next screen opens, and the check
        // below expects it gone from that screen.
        AASdk.setGPLoginVisible(false);
        AccountLoginActivity again = AccountScreens.openScreen(true);
        assertEquals(View.GONE, again.findViewById(R.id.aas_login_google).getVisibility());
        again.findViewById(R.id.aas_login_fbult).performClick();
        // The Facebook Ult button opens a popup, and its account list is found in the newest
        // window.
        ListView accounts = Windows.newestList();
        View row = accounts.getAdapter().getView(0, null, accounts);
        assertEquals("Facebook user fb-user-2", ((TextView) row.findViewById(R.id.tv_fb_name)).getText().toString());
        // Choosing row 0 logs in with that account. The mode 10 account then carries the Facebook
        // name as its nickname.
        accounts.performItemClick(null, 0, 0);
        assertTrue(Await.until(() -> logins.size() == 2 && again.isFinishing()));
        assertEquals(player.ggid + " mode 10", logins.get(1));
        assertEquals("Facebook user fb-user-2", LoginUserManager.getCurrentActiveLoginUser().findAccountByMode(10).nickname);

        // the server no longer has Facebook bound to the player: its refusal reaches the screen
        player.thirdIds.remove("facebook");
        final AccountLoginActivity refused = AccountScreens.openScreen(true);
        refused.findViewById(R.id.aas_login_fbult).performClick();
        assertTrue(Await.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Only the toast shows the refusal, and Await polls until it appears.
                return refused.getString(R.string.aas_string_user_login_send_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Still two entries, so a refused Facebook Ult login is not reported to the game callback.
        assertEquals(2, logins.size());

        // a new guest on the same device has no Facebook account: Facebook Ult is refused to it
        AccountLoginActivity guest = AccountScreens.openScreen(true);
        // The guest button logs in a new guest, which is the third login the game is told of.
        guest.findViewById(R.id.aas_login_guest).performClick();
        assertTrue(Await.until(() -> logins.size() == 3));
        AccountLoginActivity third = AccountScreens.openScreen(true);
        third.findViewById(R.id.aas_login_fbult).performClick();
        // Unlike the server refusal above, this refusal only needs one pass of the main looper
        // before its toast is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(third.getString(R.string.aas_fb_disable), ShadowToast.getTextOfLatestToast());
    }
}
