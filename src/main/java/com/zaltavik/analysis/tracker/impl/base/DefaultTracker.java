/*
 * Uploads stored event rows in batches through a round trip over the database queue. trackActivity
 * hands the tracker to initializer.onEvent with no object; onVoidCall then reads up to one chunk
 * of unsent rows, marks them and posts them. The upload's listener hands the same Batch back
 * through onEvent, so the next onVoidCall sees it as order.obj and goes to finish, which deletes
 * or resets the rows and clears the sending flag. That flag keeps trackActivity from starting a
 * second batch while one is in flight.
 */
package com.zaltavik.analysis.tracker.impl.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.basicdata.BodyPosterTask;
import com.zaltavik.analysis.basicdata.ResponseListener;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.database.DbConstants;
import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.OrderCallback;
import com.zaltavik.analysis.database.queue.CursorReader;
import com.zaltavik.analysis.network.url.UrlConfig;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.tracker.ActivityTracker;
import com.zaltavik.analysis.tracker.ModuleInitializer;
import com.zaltavik.analysis.utils.AlyLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the stored events to the server once a user id is known: a batch is marked as being sent
 * (sendState '2'), posted, and then the rows the server accepted are deleted; the others go back
 * to sendState '1' with their failtime counted up. Database work runs on the queue's thread.
 */
public class DefaultTracker implements ActivityTracker, OrderCallback {
    /**
     * Rows are read only at sendState '1', so a marked batch is not picked up again while its
     * upload is open.
     */
    private static final String SENDING = "2";
    private ModuleInitializer initializer;
    /**
     * Set under trackActivity's lock but cleared in onVoidCall and finish without it; volatile
     * makes the cleared value visible to the next trackActivity call.
     */
    private volatile boolean sending;

    /** A posted batch: its row ids and, once answered, the ids the server accepted. */
    private static class Batch {
        final List<Long> ids = new ArrayList<>();
        final List<Long> accepted = new ArrayList<>();
    }

    @Override
    public void init(ModuleInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public synchronized void trackActivity() {
        if (initializer == null || sending || !initializer.hasUserId() || !initializer.isStorageReady()) {
            return;
        }
        sending = true;
        initializer.onEvent(this, null);
    }

    @Override
    public void trackActivityResume() {
        trackActivity();
    }

    @Override
    public void onVoidCall(DbOrder order, SQLiteDatabase database) {
        // The Batch comes back from the upload listener; a null or other object means a new batch
        // is to be read.
        if (order.obj instanceof Batch) {
            finish((Batch) order.obj, database);
            return;
        }
        Batch batch = new Batch();
        JSONArray events = new JSONArray();
        // Reads the oldest rows first, at most DbConstants.CHUNK_SIZE of them.
        Cursor cursor = database.query(AppConstants.TABLE_EVENT, new String[]{"id", "value"}, "sendState = ?",
                new String[]{"1"}, null, null, "id", String.valueOf(DbConstants.CHUNK_SIZE));
        try {
            while (cursor.moveToNext()) {
                batch.ids.add(cursor.getLong(0));
                events.put(new JSONObject().put("id", cursor.getLong(0)).put("value", cursor.getString(1)));
            }
        } catch (Exception e) {
            AlyLog.error("event batch: " + e);
        } finally {
            cursor.close();
        }
        // Nothing is unsent, so the flag is dropped here, because finish will not run for this
        // round.
        if (batch.ids.isEmpty()) {
            sending = false;
            return;
        }
        ContentValues state = new ContentValues();
        state.put("sendState", SENDING);
        // Marks exactly the ids read: for example, ids 5, 6 and 7 give the where text id IN
        // (?,?,?) with the args 5, 6 and 7.
        database.update(AppConstants.TABLE_EVENT, state, inIds(batch), idArgs(batch.ids));
        post(batch, events.toString());
    }

    private void post(final Batch batch, final String body) {
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, AnalysisController.getInstance().getConfig().userId);
        params.put(AppConstants.PRODUCT_ID_KEY, AnalysisController.getInstance().getConfig().productId);
        BodyPosterTask task = new BodyPosterTask(UrlConfig.getEventUrl(), params, body);
        task.setListener(new ResponseListener() {
            @Override
            public void onResponse(String responseBody, int responseCode) {
                try {
                    // The answer is expected as {"accepted":[ids]}; a body that doesn't parse
                    // leaves accepted empty, so finish treats the whole batch as refused.
                    JSONArray accepted = new JSONObject(responseBody).getJSONArray("accepted");
                    for (int i = 0; i < accepted.length(); i++) {
                        batch.accepted.add(accepted.getLong(i));
                    }
                } catch (Exception e) {
                    AlyLog.error("event upload answer: " + e);
                }
                // The result goes back through the queue rather than touching the database here,
                // so finish runs on the queue's thread, as the marking did.
                initializer.onEvent(DefaultTracker.this, batch);
            }

            @Override
            public void onError(String responseBody, int responseCode) {
                // On a failed request accepted stays empty, and every row of the batch is reset
                // with its failtime raised by one.
                initializer.onEvent(DefaultTracker.this, batch);
            }
        });
        task.start();
    }

    private void finish(Batch batch, SQLiteDatabase database) {
        // For example, ids [5, 6, 7] and accepted [5, 7] leave rejected [6]: 5 and 7 are deleted,
        // and 6 returns to sendState '1'.
        List<Long> rejected = new ArrayList<>(batch.ids);
        rejected.removeAll(batch.accepted);
        if (!batch.accepted.isEmpty()) {
            Batch done = new Batch();
            done.ids.addAll(batch.accepted);
            database.delete(AppConstants.TABLE_EVENT, inIds(done), idArgs(done.ids));
        }
        if (!rejected.isEmpty()) {
            Batch failed = new Batch();
            failed.ids.addAll(rejected);
            database.execSQL("UPDATE " + AppConstants.TABLE_EVENT + " SET sendState = '1', failtime = failtime + 1 WHERE "
                    + inIds(failed), idArgs(failed.ids));
        }
        sending = false;
        // more rows may be waiting; a batch the server refused waits for the next change
        if (rejected.isEmpty()) {
            // After a fully accepted batch the next chunk is read at once; when no rows are left,
            // onVoidCall clears the flag and the round ends.
            trackActivity();
        }
    }

    private static String inIds(Batch batch) {
        // Needs at least one id: n ids give 2n-1 characters, '?' at even and ',' at odd positions,
        // so 3 ids give ?,?,?. An empty list would ask for a negative array size.
        char[] marks = new char[batch.ids.size() * 2 - 1];
        Arrays.fill(marks, '?');
        for (int i = 1; i < marks.length; i += 2) {
            marks[i] = ',';
        }
        return "id IN (" + new String(marks) + ")";
    }

    private static String[] idArgs(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            // Keeps the list's order, matching the placeholders inIds builds from the same list.
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }

    @Override
    public void onExecResult(DbOrder order, boolean succeed) {
    }

    @Override
    public void onQueryResult(DbOrder order, CursorReader cursorReader) {
    }
}
