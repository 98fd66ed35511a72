package com.fenbenix.sdk.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.game.testing.Await;
import com.game.testing.Windows;
import com.standin.server.AccountStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {
    private List<String> logins;

    @Before
    public void start() throws Exception {
        logins = AccountScreens.start();
    }

    private static View page(AccountLoginActivity screen, int position) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; here
        // position 0 is the login page and position 1 is the register page.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.aas_login_viewpager + ":" + position);
        return page.getView();
    }

    private static String submit(View page, String email, String password) {
        ((EditText) page.findViewById(R.id.aas_input_email)).setText(email);
        ((EditText) page.findViewById(R.id.aas_input_password)).setText(password);
        page.findViewById(R.id.aas_account_action).performClick();
        // Runs the main looper's posted work, so the toast raised by the click is shown before it
        // is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailAccountIsRegisteredThenLoggedInFromTheHistory() {
        AccountLoginActivity screen = AccountScreens.openScreen(false);
        screen.findViewById(R.id.aas_tab_regist).performClick();
        ShadowLooper.idleMainLooper();
        View register = page(screen, 1);
        // Each bad input is refused on the screen with its own toast: an empty email, an email the
        // screen judges malformed, and a three-character password.
        assertEquals(screen.getString(R.string.aas_string_user_lookup_email_tip), submit(register, "", "secret1"));
        assertEquals(screen.getString(R.string.aas_string_user_lookup_email_wrong_tip), submit(register, "ann@mail", "secret1"));
        assertEquals(screen.getString(R.string.aas_string_user_alter_pwd_length), submit(register, "ann@mail.example", "abc"));
        submit(register, " ann@mail.example ", "secret1");
        assertTrue(Await.until(() -> logins.size() == 1 && screen.isFinishing()));
        AccountStandIn.Player ann = AccountStandIn.players.values().iterator().next();
        // An email account logs in with mode 2.
        assertEquals(ann.ggid + " mode 2", logins.get(0));
        assertEquals("ann@mail.example", ann.email);
        assertEquals(List.of("ann@mail.example"), LoginUserManager.getHistoryUsers());

        AccountLoginActivity again = AccountScreens.openScreen(true);
        assertEquals(View.VISIBLE, again.findViewById(R.id.aas_relogin_layout).getVisibility());
        View login = page(again, 0);
        ((EditText) login.findViewById(R.id.aas_input_email)).setText("");
        login.findViewById(R.id.aas_history_triangle).performClick();
        // Picks the first entry of the newest popup list, which holds ann's email.
        Windows.newestList().performItemClick(null, 0, 0);
        assertEquals("ann@mail.example", ((TextView) login.findViewById(R.id.aas_input_email)).getText().toString());
        ((EditText) login.findViewById(R.id.aas_input_password)).setText("wrong-1");
        login.findViewById(R.id.aas_account_action).performClick();
        // The wrong password is only known from the server's answer, so the test waits for the
        // toast.
        assertTrue(Await.until(() -> again.getString(R.string.aas_string_user_login_user_password_wrong)
                .equals(ShadowToast.getTextOfLatestToast())));
        submit(login, "ann@mail.example", "secret1");
        assertTrue(Await.until(() -> logins.size() == 2 && again.isFinishing()));
        assertEquals(ann.ggid + " mode 2", logins.get(1));

        // the relogin view keeps the stored player when the player gives up choosing
        AccountLoginActivity third = AccountScreens.openScreen(true);
        // Giving up on the relogin view logs the stored player in again instead of making a new
        // one.
        third.findViewById(R.id.aas_relogin_giveup).performClick();
        assertTrue(Await.until(() -> logins.size() == 3));
        assertEquals(ann.ggid + " mode 2", logins.get(2));
        assertEquals(1, AccountStandIn.players.size());
    }

    @Test
    public void forgottenPasswordIsMailedToTheVerifiedMailboxAndTheTermsOpen() {
        AccountLoginActivity screen = AccountScreens.openScreen(true);
        // The link opens UserLookupPwdActivity, which is built here from the intent it started.
        page(screen, 0).findViewById(R.id.aas_forgot_password).performClick();
        Intent lookupIntent = shadowOf(screen).getNextStartedActivity();
        UserLookupPwdActivity lookup = Robolectric.buildActivity(UserLookupPwdActivity.class, lookupIntent).setup().get();
        TextView message = lookup.findViewById(R.id.aas_error_message);
        ((EditText) lookup.findViewById(R.id.aas_editor_email)).setText("bob@mail.example");
        lookup.findViewById(R.id.aas_fragment_user_submit_pwd_btn).performClick();
        // No player has this email yet, so the lookup shows the not-exist message.
        assertTrue(Await.until(() -> lookup.getString(R.string.aas_string_user_login_user_not_exist).equals(message.getText().toString())));

        AccountStandIn.Player bob = new AccountStandIn.Player();
        bob.ggid = "g-bob";
        bob.email = "bob@mail.example";
        bob.verifyEmail = "bob.home@mail.example";
        AccountStandIn.players.put(bob.ggid, bob);
        lookup.findViewById(R.id.aas_fragment_user_submit_pwd_btn).performClick();
        assertTrue(Await.until(() -> !AccountStandIn.lookupMails.isEmpty()));

        screen.findViewById(R.id.aas_tab_regist).performClick();
        ShadowLooper.idleMainLooper();
        page(screen, 1).findViewById(R.id.aas_protocol_layout).performClick();
        AASProtocolActivity terms = Robolectric.buildActivity(AASProtocolActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        WebView page = terms.findViewById(R.id.aas_protocol_webview);
        // The terms page loads the URL given in the protocol string resource.
        assertEquals(screen.getString(R.string.aas_string_protocol_url), shadowOf(page).getLastLoadedUrl());
        // back walks the page's history before it leaves
        shadowOf(page).pushEntryToHistory("https://ul.sdkhost.example/terms.html#privacy");
        shadowOf(page).pushEntryToHistory("https://ul.sdkhost.example/terms.html#privacy-2");
        terms.onBackPressed();
        assertTrue(!terms.isFinishing());
        terms.onBackPressed();
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
    }
}
