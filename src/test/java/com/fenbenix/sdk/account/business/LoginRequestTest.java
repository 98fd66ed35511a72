package com.fenbenix.sdk.account.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenbenix.sdk.account.AASdk;
import com.fenbenix.sdk.account.base.utils.Md5Utils;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.game.testing.Await;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    static class Outcome implements LoginRequestCallback<TokenRequestResult> {
        final List<String> got = new ArrayList<>();

        @Override
        public void onSuccess(TokenRequestResult result) {
            got.add("ok " + result.getGgid());
        }

        @Override
        public void onFail(Throwable throwable, int code) {
            got.add("fail " + code);
        }
    }

    @Test
    public void emailAccountBindsToTheGuestAndChecksItsPassword() throws Exception {
        StandInServer.start();
        AASdk.initSdk(RuntimeEnvironment.getApplication(), "demo-product");
        LoginCenter.resetContext(RuntimeEnvironment.getApplication());
        LoginCenter.guestRegister();
        assertTrue(Await.until(() -> AASdk.getLoginedGGid() != null));
        String ggid = AASdk.getLoginedGGid();
        String password = Md5Utils.textOfMd5("secret1");

        Outcome bind = new Outcome();
        LoginRequest.accountRegistOrBind(ggid, password, "player@mail.example", bind);
        assertTrue(Await.until(() -> !bind.got.isEmpty()));
        assertEquals("ok " + ggid, bind.got.get(0));
        assertNotNull("the e-mail account is bound to the stored player",
                LoginUserManager.getCurrentActiveLoginUser().findAccountByMode(2));

        Outcome login = new Outcome();
        LoginRequest.accountLogin("player@mail.example", Md5Utils.textOfMd5("wrong"), login);
        LoginRequest.accountLogin("nobody@mail.example", password, login);
        assertTrue(Await.until(() -> login.got.size() == 2));
        assertTrue(login.got.contains("fail 20302"));
        assertTrue(login.got.contains("fail 20201"));
    }
}
