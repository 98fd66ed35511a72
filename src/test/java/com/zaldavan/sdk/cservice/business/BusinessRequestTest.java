package com.zaldavan.sdk.cservice.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.testing.Await;
import com.standin.server.CServiceStandIn;
import com.standin.server.StandInServer;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.data.HistoryItem;
import com.zaldavan.sdk.cservice.data.OrderDetail;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BusinessRequestTest {

    /** Waits for a callback's outcome: the result, or "fail code: message". */
    static class Outcome<T> implements RequestCallback<T> {
        final CompletableFuture<Object> done = new CompletableFuture<>();

        @Override
        public void onSuccess(T result) {
            done.complete(result);
        }

        @Override
        public void onFail(String message, int errorCode) {
            done.complete("fail " + errorCode + ": " + message);
        }

        @SuppressWarnings("unchecked")
        T get() throws Exception {
            return (T) done.get(20, TimeUnit.SECONDS);
        }
    }

    static class Reply implements CSSExistNewReplyCallback {
        final CompletableFuture<String> done = new CompletableFuture<>();

        @Override
        public void hasNewReplySuccess(boolean hasNewReply) {
            done.complete(hasNewReply ? "Y" : "N");
        }

        @Override
        public void hasNewReplyFail(String reason) {
            done.complete(reason);
        }
    }

    private static String newReply() throws Exception {
        Reply reply = new Reply();
        BusinessRequest.getExistNewReplyInner(reply);
        return reply.done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void ticketWithPicturesIsListedAndItsReplyIsFoundOnce() throws Exception {
        StandInServer.start();
        GlobalData.setContext(RuntimeEnvironment.getApplication());
        GlobalData.setAppKey("demo-cs-key");

        Outcome<List<FaqItem>> search = new Outcome<>();
        BusinessRequest.getFaqMatchList("password", search);
        assertEquals("I forgot my password", search.get().get(0).title);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        ArrayList<String> paths = new ArrayList<>(List.of(picture.getPath()));
        Outcome<Map<String, List<Picture>>> upload = new Outcome<>();
        BusinessRequest.uploadPics(paths, upload);
        List<Picture> pics = upload.get().get("picName");
        assertEquals(1, pics.size());

        Outcome<String> sent = new Outcome<>();
        BusinessRequest.feedBackN(RuntimeEnvironment.getApplication(), "", pics, new ArrayList<>(), new ArrayList<>(), 1, "",
                "I forgot my password after the update", sent);
        JSONObject answer = new JSONObject(sent.get());
        assertEquals("SUCCESS", answer.getString("message"));
        long id = answer.getJSONObject("data").getLong("id");
        assertEquals(1, answer.getJSONObject("data").getJSONArray("matchFaqs").length());

        Outcome<List<HistoryItem>> history = new Outcome<>();
        BusinessRequest.getHistoryList(history);
        assertEquals(id, history.get().get(0).id);
        assertEquals("N", newReply());

        CServiceStandIn.reply(id, "Please use Find password.");
        assertEquals("Y", newReply());
        Outcome<OrderDetail> detail = new Outcome<>();
        BusinessRequest.getDetail(id, detail);
        assertEquals(2, detail.get().chats.size());
        assertTrue(detail.get().chats.get(0).pics.get(0).endsWith("name=" + pics.get(0).getPicName()));
        assertEquals("N", newReply());

        GlobalData.setAppKey("unknown-key");
        Outcome<List<FaqItem>> refused = new Outcome<>();
        BusinessRequest.getFaqList("1", refused);
        assertEquals("fail 1001: unknown app key", refused.get());
    }
}
