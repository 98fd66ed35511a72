/*
 * Exercises the customer service screens in Robolectric against the StandInServer. Each test
 * starts the SDK on a bare activity, opens the FAQ screen through CServiceSdk.feedback, and
 * follows the intents each screen starts by building them with next. Server-side state such as
 * tickets and FAQ ratings is read from CServiceStandIn, and Await covers answers that come over
 * the network. touch sends a real down and up pair, and listed compares an adapter's count.
 * Pictures answers MediaStore queries for the picture picker test.
 */
package com.zaldavan.sdk.cservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.game.testing.Await;
import com.game.testing.CustomerService;
import com.game.testing.Windows;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.standin.server.CServiceStandIn;
import com.standin.server.StandInServer;
import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.CServiceSdk;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CServiceScreensTest {
    /**
     * The bare activity that the SDK is started on and that opens the FAQ screen in each test.
     */
    private Activity game;

    @Before
    public void startService() throws Exception {
        StandInServer.start();
        // Tickets are cleared so that onlyTicket finds the single ticket made by the current test.
        CServiceStandIn.tickets.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // init waits up to 20 seconds for the SDK's answer. Any answer other than ok fails here,
        // before any screen opens.
        assertEquals("ok", CustomerService.init(game, "demo-cs-key"));
    }

    /** Starts the screen that the activity asked for, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen is built once, and
        // the check below fails if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A finger's tap at the middle of the view, as the screen's touch handling finds its target. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // This is the view's centre in window coordinates. For example, a view at (10, 40) that is
        // 100 by 20 is touched at (60, 50).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events go to the root view, so the hierarchy's own touch dispatch chooses the
        // target, as a finger's tap would.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static boolean listed(Activity screen, int listId, int count) {
        AbsListView list = screen.findViewById(listId);
        // Returns false while no adapter is set, so it can be polled before the data arrives.
        return list.getAdapter() != null && list.getAdapter().getCount() == count;
    }

    @Test
    public void faqsAreBrowsedRatedAndSearched() throws Exception {
        CServiceSdk.feedback(game);
        FaqActivity faq = next(game, FaqActivity.class);
        // The FAQ types appear as three tabs.
        assertEquals(3, ((TabLayout) faq.findViewById(R.id.css_tabs)).getTabCount());
        // List counts are written as the number of FAQs plus 2, because the list holds two rows
        // beyond its FAQs. Here the first type has 2 FAQs.
        assertTrue(Await.until(() -> listed(faq, R.id.css_faqs_list, 2 + 2)));
        // The notice dialog appears once loading is done.
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() != null));
        Dialog notice = ShadowDialog.getLatestDialog();
        // In the notice's layout, the second child of the root's third child is the button that
        // confirms and closes it.
        ViewGroup noticeRoot = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) noticeRoot.getChildAt(2)).getChildAt(1).performClick();
        assertTrue(!notice.isShowing());

        AbsListView faqs = faq.findViewById(R.id.css_faqs_list);
        // Position 1 opens a FAQ detail, whose answer text comes from the server.
        faqs.performItemClick(null, 1, 1);
        FaqDetailActvity detail = next(faq, FaqDetailActvity.class);
        TextView answer = detail.findViewById(R.id.css_answer);
        assertTrue(Await.until(() -> answer.getVisibility() == View.VISIBLE));
        assertEquals("Use Find password on the login page.", answer.getText().toString());
        // Marking the answer solved sends a rating, recorded as the FAQ id (12) and true.
        detail.findViewById(R.id.css_rl_solveqa).performClick();
        assertTrue(Await.until(() -> !CServiceStandIn.faqRatings.isEmpty()));
        assertEquals("12", CServiceStandIn.faqRatings.get(0)[0]);
        assertEquals("true", CServiceStandIn.faqRatings.get(0)[1]);

        // The search bar is touched rather than clicked, so that it goes through the FAQ screen's
        // touch handling.
        touch(faq.findViewById(R.id.rl_title_shortsearch));
        FaqListActivity search = next(faq, FaqListActivity.class);
        ((TextView) search.findViewById(R.id.css_title_search)).setText("purchase");
        search.findViewById(R.id.css_title_search_confrim).performClick();
        // Searching for purchase matches one FAQ, and searching for dragons matches none, which
        // shows the no-data view.
        assertTrue(Await.until(() -> listed(search, R.id.css_recommedfaq_listView, 1)));
        ((TextView) search.findViewById(R.id.css_title_search)).setText("dragons");
        search.findViewById(R.id.css_title_search_confrim).performClick();
        assertTrue(Await.until(() -> search.findViewById(R.id.css_nodata).getVisibility() == View.VISIBLE));

        // two types chosen in quick turn, both answers in before the screen shows them: the last
        // type's one FAQ is listed, padded once
        TabLayout tabs = faq.findViewById(R.id.css_tabs);
        tabs.getTabAt(1).select();
        // Both selections send requests, and the real-time sleep lets both answers arrive before
        // the looper runs what they posted.
        tabs.getTabAt(2).select();
        Thread.sleep(1500);
        assertTrue(Await.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return listed(faq, R.id.css_faqs_list, 1 + 2);
            }
        }));
        // More idle time shows that the earlier type's answer does not replace or extend the list
        // afterwards.
        Await.idle(500);
        assertTrue(listed(faq, R.id.css_faqs_list, 1 + 2));
        touch(faq.findViewById(R.id.css_title_back));
        assertTrue(faq.isFinishing());

        // a confirmed notice is not shown again
        CServiceSdk.feedback(game);
        FaqActivity again = next(game, FaqActivity.class);
        assertTrue(Await.until(() -> listed(again, R.id.css_faqs_list, 2 + 2)));
        Await.idle(1000);
        // The latest dialog is still the one from the first opening, so the confirmed notice is
        // not shown again.
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    /** The device's pictures, as MediaStore lists them. */
    public static class Pictures extends ContentProvider {
        /**
         * The list is static so the test can fill it before Robolectric creates the provider
         * instance.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (File f : files) {
                // addRow needs one value per requested column, so the query must ask for five
                // columns. Each row gives the path, image/jpeg, 40, 30 and the file's length, in
                // that order.
                cursor.addRow(new Object[]{f.getPath(), "image/jpeg", 40, 30, f.length()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The fill colour of a type's tag. */
    private static int background(View cell) {
        // Reads the solid fill colour of the tag's GradientDrawable background. The cast needs
        // that background to be a GradientDrawable.
        return ((GradientDrawable) cell.findViewById(R.id.css_item_content).getBackground()).getColor().getDefaultColor();
    }

    private static CServiceStandIn.Ticket onlyTicket() {
        // Takes the first ticket, which is the only one because tickets are cleared before each
        // test.
        return CServiceStandIn.tickets.values().iterator().next();
    }

    @Test
    public void ticketWithPicturesIsSentThenAppendedSolvedAndEvaluatedFromTheHistory() throws Exception {
        // Three small files are written to the cache directory and listed by Pictures as the
        // device's pictures.
        for (String name : new String[]{"bug1.jpg", "bug2.jpg", "bug3.jpg"}) {
            File f = new File(game.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});
            }
            Pictures.files.add(f);
        }
        // Registers Pictures under MediaStore's authority, so the picker's MediaStore queries
        // reach it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // The storage permission is granted in advance, so the picker can read the pictures.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CServiceSdk.feedback(game);
        FaqActivity faq = next(game, FaqActivity.class);
        faq.findViewById(R.id.css_btn_submit_qa).performClick();
        FeedBackActivity feedback = next(faq, FeedBackActivity.class);
        assertTrue(Await.until(() -> listed(feedback, R.id.css_faqtag_gridView, 3)));
        AbsListView types = feedback.findViewById(R.id.css_faqtag_gridView);
        View chosen = types.getAdapter().getView(0, null, types);
        View other = types.getAdapter().getView(1, null, types);
        // Type 0 starts out chosen and is drawn in the UI colour, while the other types use a
        // different colour.
        assertEquals("the chosen type keeps its colour", GlobalData.getUiColor(), background(chosen));
        assertNotEquals(background(chosen), background(other));

        feedback.findViewById(R.id.css_btn_submit_qa).performClick();
        // Submitting with empty text is refused with a toast, and no screen is started.
        assertEquals(feedback.getString(R.string.css_string_feedback_content_empty), ShadowToast.getTextOfLatestToast());

        RecyclerView pictures = feedback.findViewById(R.id.css_pic_recycler);
        // The first cell of the picture list opens the picker.
        pictures.getChildAt(0).performClick();
        PictureSelectorActivity gallery = next(feedback, PictureSelectorActivity.class);
        // The picker's grid and its confirm button are the first two children of its content root.
        ViewGroup galleryRoot = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        AbsListView grid = (AbsListView) galleryRoot.getChildAt(0);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        galleryRoot.getChildAt(1).performClick();
        // After confirming, all three pictures are in picNames and three cells are shown.
        assertTrue(Await.until(() -> feedback.picNames.size() == 3 && pictures.getChildCount() == 3));
        ((ViewGroup) pictures.getChildAt(2)).getChildAt(1).performClick();
        // Deleting the third picture removes it from picNames and records it in cancelPics, while
        // the adapter still reports three items.
        assertEquals(2, feedback.picNames.size());
        assertEquals(1, feedback.cancelPics.size());
        assertEquals(3, pictures.getAdapter().getItemCount());

        feedback.etFeedbackContent.setText("The shop crashes when I open it");
        feedback.findViewById(R.id.css_btn_submit_qa).performClick();
        // Sending is asynchronous, so the test waits until the feedback screen starts the success
        // screen.
        assertTrue(Await.until(() -> shadowOf(feedback).peekNextStartedActivity() != null));
        SubmitSuccessActivity success = next(feedback, SubmitSuccessActivity.class);
        assertTrue(listed(success, R.id.css_faqs_list, 1));
        // The ticket's first chat entry carries two pictures, leaving out the deleted one.
        assertEquals(2, onlyTicket().chats.getJSONObject(0).getJSONArray("pic").length());

        String video = "https://api.cservice.example/api/v1/file?name=clip.mp4";
        // A server reply carrying a video link is added to the ticket, so the history shows two
        // chat entries.
        CServiceStandIn.reply(onlyTicket().id, "Please watch how to open it", video);
        faq.findViewById(R.id.css_faq_rightbtn).performClick();
        HistoryActivity history = next(faq, HistoryActivity.class);
        assertTrue(Await.until(() -> listed(history, R.id.css_history_aqs, 1)));
        ((AbsListView) history.findViewById(R.id.css_history_aqs)).performItemClick(null, 0, 0);
        ChatDetailActivity chat = next(history, ChatDetailActivity.class);
        assertTrue(Await.until(() -> listed(chat, R.id.css_question_chat_listview, 2)));
        AbsListView chats = chat.findViewById(R.id.css_question_chat_listview);
        // In the reply row, the first picture slot holds the video and opens the video player on
        // its URL.
        chats.getAdapter().getView(1, null, chats).findViewById(R.id.css_chat_pic1).performClick();
        CssVideoPlayActivity player = next(chat, CssVideoPlayActivity.class);
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(video, shadowOf(videoView).getVideoURIString());
        // The question's second picture slot opens the preview, which then starts the picture
        // library's own preview screen.
        chats.getAdapter().getView(0, null, chats).findViewById(R.id.css_chat_pic2).performClick();
        PreviewActivity preview = next(chat, PreviewActivity.class);
        next(preview, PicturePreviewActivity.class);

        // The left button shows the box for appending to the question.
        chat.findViewById(R.id.css_question_detail_left_btn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.append_question_rl).getVisibility());
        ((TextView) chat.findViewById(R.id.css_detial_appendqa_content)).setText("It happens on every start");
        chat.findViewById(R.id.css_detail_appendqa_send).performClick();
        // Appending adds a third chat entry and sets the ticket's status to WAITING_APPEND.
        assertTrue(Await.until(() -> onlyTicket().chats.length() == 3));
        assertEquals("WAITING_APPEND", onlyTicket().status);

        // The right button first closes the ticket. Once the hint shows, the same button rates the
        // ticket as satisfied and the chat finishes.
        chat.findViewById(R.id.css_question_detail_right_btn).performClick();
        assertTrue(Await.until(() -> "CLOSED".equals(onlyTicket().status)));
        assertTrue(Await.until(() -> chat.findViewById(R.id.css_question_detail_hint).getVisibility() == View.VISIBLE));
        chat.findViewById(R.id.css_question_detail_right_btn).performClick();
        assertTrue(Await.until(() -> "satisfied".equals(onlyTicket().evaluated)));
        assertTrue(Await.until(chat::isFinishing));
    }

    @Test
    public void systemMessagesAreReadAsTextOrWebPage() throws Exception {
        CServiceSdk.feedback(game);
        FaqActivity faq = next(game, FaqActivity.class);
        // The system message marker becomes visible once the messages have loaded.
        assertTrue(Await.until(() -> faq.findViewById(R.id.css_title_system_msg_reply).getVisibility() == View.VISIBLE));
        touch(faq.findViewById(R.id.css_title_system_msg));
        SystemMsgActivity messages = next(faq, SystemMsgActivity.class);
        AbsListView list = messages.findViewById(R.id.css_history_aqs);
        assertTrue(Await.until(() -> listed(messages, R.id.css_history_aqs, 2)));

        list.performItemClick(null, 0, 0);
        // The intent is peeked before next consumes it, so the detail's result can be returned
        // against it.
        Intent opened = shadowOf(messages).peekNextStartedActivity();
        SystemMsgDetailActvity text = next(messages, SystemMsgDetailActvity.class);
        TextView content = text.findViewById(R.id.css_answer);
        assertTrue(Await.until(() -> content.getText().length() > 0));
        assertEquals("Welcome to the game's customer service.", content.getText().toString());
        // Returning the detail's result to the list marks message 0 as read, which hides its
        // marker.
        shadowOf(messages).receiveResult(opened, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.css_iv_item_history_msg).getVisibility());

        // The second message is a web page, opened in the SDK's browser at its URL.
        list.performItemClick(null, 1, 1);
        CssWebExplorerActivity web = next(messages, CssWebExplorerActivity.class);
        assertTrue(Await.until(() -> "https://api.cservice.example/pages/winter.html"
                .equals(shadowOf((WebView) web.findViewById(R.id.css_web)).getLastLoadedUrl())));
    }

    @Test
    public void weakModelOffersTheEntriesInAPopupAndAMatchedFaqClosesTheTicket() throws Exception {
        // In the WEAK submit model, the FAQ screen hides its submit button and offers the entries
        // in a popup from the service title.
        GlobalData.setSubmitModel(SubmitEntryModelEnum.WEAK);
        // The ticket is sent the way the feedback screen sends it, and the server's whole answer
        // is kept for building the success screen.
        String result = CustomerService.sendTicket(game, 2, "My purchase did not arrive yesterday");
        // A reply on the ticket is what makes the service reply marker visible.
        CServiceStandIn.reply(onlyTicket().id, "It has arrived now.");

        CServiceSdk.feedback(game);
        FaqActivity faq = next(game, FaqActivity.class);
        assertEquals(View.GONE, faq.findViewById(R.id.css_btn_submit_qa).getVisibility());
        assertTrue(Await.until(() -> faq.findViewById(R.id.css_title_service_reply).getVisibility() == View.VISIBLE));
        faq.findViewById(R.id.css_title_service).performClick();
        ListView entries = Windows.newestList();
        // The popup offers two entries, and the first one opens the feedback screen.
        assertEquals(2, entries.getAdapter().getCount());
        entries.performItemClick(null, 0, 0);
        next(faq, FeedBackActivity.class);

        // The success screen is built directly with the saved answer under the result extra.
        Intent done = new Intent(game, SubmitSuccessActivity.class).putExtra("result", result);
        SubmitSuccessActivity success = Robolectric.buildActivity(SubmitSuccessActivity.class, done).setup().get();
        ((AbsListView) success.findViewById(R.id.css_faqs_list)).performItemClick(null, 0, 0);
        Intent opened = shadowOf(success).peekNextStartedActivity();
        FaqDetailActvity detail = next(success, FaqDetailActvity.class);
        assertTrue(Await.until(() -> detail.findViewById(R.id.css_answer).getVisibility() == View.VISIBLE));
        detail.findViewById(R.id.css_rl_solveqa).performClick();
        assertTrue(Await.until(detail::isFinishing));
        // Returning the detail's solved result to the success screen is the step that closes the
        // ticket on the server.
        shadowOf(success).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(Await.until(() -> "CLOSED".equals(onlyTicket().status)));
    }

    /**
     * A Chinese locale in landscape shows the types as a horizontal list and the FAQ answers in
     * that language.
     */
    @Test
    @Config(qualifiers = "zh-rCN-land")
    public void landscapeListsTheTypesBesideTheirFaqsInTheDevicesLanguage() {
        CServiceSdk.feedback(game);
        FaqActivity faq = next(game, FaqActivity.class);
        // The three types are already listed right after setup, without waiting.
        assertTrue(listed(faq, R.id.css_horizontab, 3));
        assertTrue(Await.until(() -> listed(faq, R.id.css_faqs_list, 2 + 2)));
        ((AbsListView) faq.findViewById(R.id.css_faqs_list)).performItemClick(null, 1, 1);
        FaqDetailActvity detail = next(faq, FaqDetailActvity.class);
        TextView answer = detail.findViewById(R.id.css_answer);
        assertTrue(Await.until(() -> "在登录页使用找回密码。".equals(answer.getText().toString())));
        ((AbsListView) faq.findViewById(R.id.css_horizontab)).performItemClick(null, 2, 2);
        // Choosing type 2 lists its single FAQ plus the two extra rows.
        assertTrue(Await.until(() -> listed(faq, R.id.css_faqs_list, 1 + 2)));

        // In landscape, the title bar still opens system messages and search, and its back control
        // finishes the FAQ screen.
        touch(faq.findViewById(R.id.css_title_system_msg));
        next(faq, SystemMsgActivity.class);
        touch(faq.findViewById(R.id.rl_title_shortsearch));
        next(faq, FaqListActivity.class);
        touch(faq.findViewById(R.id.css_title_back));
        assertTrue(faq.isFinishing());
    }
}
