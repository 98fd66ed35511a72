/*
 * Walks the user centre through one guest's whole account life against the StandInServer. The
 * guest binds an e-mail, verifies it by password and then by a new mailbox, and binds then unbinds
 * Twitter, Google and Facebook in turn. The helpers status and tap create and bind a fresh view
 * holder for a RecyclerView row, so a row can be read or clicked without being laid out on screen.
 * The helper answer returns a result to the sign-in activity that the screen last started. Each
 * step waits on the server's Player record and on the row's status text.
 */
package com.fenbenix.sdk.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbenix.sdk.account.AASdk;
import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.game.testing.Await;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.standin.server.AccountStandIn;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserManagerActivityTest {
    /**
     * This is the manifest meta-data key for the Google client id. The test removes it to reach
     * the failing unbind, then puts it back.
     */
    private static final String GOOGLE_CLIENT_ID = "com.google.login.googleplay_clientid";

    /** The status text of the account row of that place (0 e-mail, 1 Facebook, 2 Google, 3 Twitter). */
    private static String status(UserManagerActivity centre, int row) {
        RecyclerView binds = centre.findViewById(R.id.aas_user_bind_list);
        // View type 0 is used for every row. Binding the holder gives the status text the adapter
        // would show for that row.
        RecyclerView.ViewHolder holder = binds.getAdapter().createViewHolder(binds, 0);
        binds.getAdapter().bindViewHolder(holder, row);
        return ((TextView) holder.itemView.findViewById(R.id.aas_guest_bind_item_status_text)).getText().toString();
    }

    private static void tap(UserManagerActivity centre, int list, int row) {
        RecyclerView items = centre.findViewById(list);
        RecyclerView.ViewHolder holder = items.getAdapter().createViewHolder(items, 0);
        items.getAdapter().bindViewHolder(holder, row);
        // The click reaches whatever listener the adapter set while binding this holder.
        holder.itemView.performClick();
    }

    /** Hands the screen the answer that the sign-in service of the last started intent gives. */
    private static void answer(Activity screen, int resultCode, Intent data) {
        // Consumes the intent that the screen started for a result and replies to it, which runs
        // the screen's result handling with the given code and data.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, resultCode, data);
    }

    @Test
    public void accountsAreBoundUnboundAndTheEmailVerified() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AASdk.initSdk(app, "demo-product");
        // guestRegister creates a guest player, and the wait ends once the SDK reports that
        // player's ggid.
        LoginCenter.guestRegister();
        assertTrue(Await.until(() -> AASdk.getLoginedGGid() != null));
        // The server's Player record for this ggid is what the later binding assertions read.
        AccountStandIn.Player player = AccountStandIn.players.get(AASdk.getLoginedGGid());
        // A one-element array lets the callback lambda record that it ran.
        final String[] closed = {null};
        AASdk.setAASCloseUserCenterCallBack(() -> closed[0] = "closed");

        AASdk.showUserManagerUI(app);
        ActivityController<UserManagerActivity> opened = Robolectric.buildActivity(UserManagerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        UserManagerActivity centre = opened.get();
        // Row 0 is the e-mail account, which a fresh guest has not bound.
        assertEquals(centre.getString(R.string.aas_string_not_bound), status(centre, 0));

        // bind an e-mail account on the register page
        tap(centre, R.id.aas_user_bind_list, 0);
        AccountLoginActivity bindPage = Robolectric.buildActivity(AccountLoginActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        // Idling the main looper lets the view pager create its fragments before the register page
        // is looked up.
        ShadowLooper.idleMainLooper();
        // This tag is the one FragmentPagerAdapter gives to the fragment at position 1 of this
        // pager, which is the register page.
        View page = bindPage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.aas_login_viewpager + ":1").getView();
        ((EditText) page.findViewById(R.id.aas_input_email)).setText("cat@mail.example");
        ((EditText) page.findViewById(R.id.aas_input_password)).setText("secret1");
        page.findViewById(R.id.aas_account_action).performClick();
        assertTrue(Await.until(bindPage::isFinishing));
        assertEquals("cat@mail.example", player.email);
        // Binding the e-mail keeps the same player logged in and does not create a new one.
        assertEquals(player.ggid, AASdk.getLoginedGGid());

        // verify it: the password first, then the mailbox
        tap(centre, R.id.aas_user_operation_list, 0);
        // Row 0 of the operation list started password verification, and the activity is built
        // from that intent.
        AccountUserVerifyPwdActivity pwd = Robolectric.buildActivity(AccountUserVerifyPwdActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        ((EditText) pwd.findViewById(R.id.aas_editor_pwd)).setText("secret1");
        pwd.findViewById(R.id.aas_fragment_user_submit_pwd_btn).performClick();
        // Peeking leaves the started intent in place for the build just below, which consumes it.
        assertTrue(Await.until(() -> shadowOf(pwd).peekNextStartedActivity() != null));
        AccountUserVerifyEmailActivity mail = Robolectric.buildActivity(AccountUserVerifyEmailActivity.class,
                shadowOf(pwd).getNextStartedActivity()).setup().get();
        ((EditText) mail.findViewById(R.id.aas_editor_email)).setText("cat.home@mail.example");
        // The e-mail page uses the same submit button id as the password page.
        mail.findViewById(R.id.aas_fragment_user_submit_pwd_btn).performClick();
        assertTrue(Await.until(() -> mail.getString(R.string.aas_string_user_bind_email_sended).equals(ShadowToast.getTextOfLatestToast())));
        // Each verify mail is recorded as an array whose second entry is the address it was sent
        // to.
        assertEquals("cat.home@mail.example", AccountStandIn.verifyMails.get(0)[1]);

        // Twitter: the sign-in hands back a token
        tap(centre, R.id.aas_user_bind_list, 3);
        // The Twitter sign-in result carries its token under tk and its secret under ts. The
        // server stores the token as the player's Twitter id.
        answer(centre, Activity.RESULT_OK, new Intent().putExtra("tk", "tw-token").putExtra("ts", "tw-secret"));
        assertTrue(Await.until(() -> "tw-token".equals(player.thirdIds.get("twitter"))));
        assertTrue(Await.until(() -> centre.getString(R.string.aas_string_bound).equals(status(centre, 3))));
        // Tapping a row that is already bound unbinds it, and the row's status text then returns
        // to not bound.
        tap(centre, R.id.aas_user_bind_list, 3);
        assertTrue(Await.until(() -> !player.thirdIds.containsKey("twitter")
                && centre.getString(R.string.aas_string_not_bound).equals(status(centre, 3))));

        // Google: the sign-in hands back an account with its id token
        tap(centre, R.id.aas_user_bind_list, 2);
        // Builds the account that Google sign-in hands back. Its id token, google-id-token, is
        // what the server stores as the Google id.
        GoogleSignInAccount google = GoogleSignInAccount.zaa("g-1", "google-id-token", "cat@gmail.example", "Cat",
                null, null, null, 4102444800L, "g-1", Collections.emptySet());
        // These keys are the ones the Google sign-in result intent is read under.
        answer(centre, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", google)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertTrue(Await.until(() -> "google-id-token".equals(player.thirdIds.get("google"))
                && centre.getString(R.string.aas_string_bound).equals(status(centre, 2))));
        // a game without a Google client id in its manifest: unbinding fails with its message
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String clientId = meta.getString(GOOGLE_CLIENT_ID);
        meta.remove(GOOGLE_CLIENT_ID);
        // A second user centre is opened while the key is absent, and the failing unbind is tapped
        // on it.
        AASdk.showUserManagerUI(app);
        UserManagerActivity noGoogle = Robolectric.buildActivity(UserManagerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        tap(noGoogle, R.id.aas_user_bind_list, 2);
        // The failure toast is checked after a single looper pass, with no wait for the server.
        ShadowLooper.idleMainLooper();
        assertEquals(noGoogle.getString(R.string.aas_string_user_unbind_send_fail), ShadowToast.getTextOfLatestToast());
        // Restoring the key lets the first centre unbind Google normally.
        meta.putString(GOOGLE_CLIENT_ID, clientId);
        tap(centre, R.id.aas_user_bind_list, 2);
        assertTrue(Await.until(() -> !player.thirdIds.containsKey("google")));

        // Facebook: the login hands back an access token
        tap(centre, R.id.aas_user_bind_list, 1);
        AccountScreens.answerFacebook(centre, "fb-user-1");
        assertTrue(Await.until(() -> "fb-user-1".equals(player.thirdIds.get("facebook"))
                && centre.getString(R.string.aas_string_bound).equals(status(centre, 1))));
        // The SDK keeps the token from the Facebook result, and the game can read it back.
        assertEquals("fb-token", AASdk.getFacebookLoginedToken());
        tap(centre, R.id.aas_user_bind_list, 1);
        assertTrue(Await.until(() -> !player.thirdIds.containsKey("facebook")));

        // Every bind and unbind acted on the one guest player, and none of them created another
        // player.
        assertEquals(1, AccountStandIn.players.size());
        assertEquals(player.ggid, LoginUserManager.getCurrentGGID());
        // Destroying the centre runs the close callback that was set before it opened.
        opened.pause().stop().destroy();
        assertEquals("closed", closed[0]);
    }
}
