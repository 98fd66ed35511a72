package com.game.testing;

import android.app.Activity;
import android.content.Context;

import com.zaldavan.sdk.cservice.CServiceSdk;
import com.zaldavan.sdk.cservice.InitCallback;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the customer service SDK's answers: its start, and a ticket sent as the feedback
 * screen sends it.
 */
public final class CustomerService {
    private CustomerService() {
    }

    /** "ok", or the reason the start failed. */
    public static String init(Activity activity, String appKey) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        CServiceSdk.initSdk(activity, appKey, new InitCallback() {
            @Override
            public void onInitSuccess() {
                done.complete("ok");
            }

            @Override
            public void onInitFailed(String reason) {
                done.complete(reason);
            }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    /** The server's whole answer to a new ticket without pictures, or the failure's message. */
    public static String sendTicket(Context context, int type, String text) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        BusinessRequest.feedBackN(context, "", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), type, "", text,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        done.complete(result);
                    }

                    @Override
                    public void onFail(String message, int errorCode) {
                        done.complete(message);
                    }
                });
        return done.get(20, TimeUnit.SECONDS);
    }
}
