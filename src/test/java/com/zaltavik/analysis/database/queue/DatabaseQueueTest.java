/*
 * Checks that DatabaseQueue writes queued inserts as rows, calls the table's registered callback
 * once for inserts enqueued back to back, and hands a query order a CursorReader that it closes
 * after onQueryResult returns. Work runs on the queue's own thread, so each wait moves
 * Robolectric's paused main clock on while real time passes.
 */
package com.zaltavik.analysis.database.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.game.testing.Await;
import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.OrderCallback;
import com.zaltavik.analysis.database.order.OrderFactory;
import com.zaltavik.analysis.database.order.OrderType;
import com.zaltavik.analysis.strings.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DatabaseQueueTest {

    /**
     * Builds an exec insert from the AppConstants SQL pieces with the event name spliced into a
     * quoted literal, followed by the remaining column values. Setting table ties the order to
     * TABLE_EVENT, the table whose callback the test registers.
     */
    private static DbOrder insert(String name) {
        DbOrder order = OrderFactory.createExecOrder(AppConstants.SQL_INSERT_INTO + AppConstants.TABLE_EVENT
                + AppConstants.SQL_EVENT_VALUES + name + "',1,'v','d',3,1)", OrderType.ALYDBOrderTypeInsertData);
        order.table = AppConstants.TABLE_EVENT;
        return order;
    }

    /** The queue's write thread posts with a delay: the paused clock is moved on while waiting. */
    private static boolean await(CountDownLatch latch) throws InterruptedException {
        // Up to 100 rounds of a 50 ms real wait plus 60 ms of main-looper time, about 5 s real and
        // 6 s of clock, before giving up with false.
        for (int i = 0; i < 100; i++) {
            if (latch.await(50, TimeUnit.MILLISECONDS)) {
                return true;
            }
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        }
        return false;
    }

    @Test
    public void queuedInsertsBecomeRowsAndNotifyTheTableOncePerBatch() throws Exception {
        DatabaseQueue queue = new DatabaseQueue();
        queue.open(RuntimeEnvironment.getApplication(), "queue-test.db", 4);
        final List<String> changed = new ArrayList<>();
        // One count suffices to wake the test. Exactly one notification for both inserts is
        // checked later through the changed list.
        final CountDownLatch inserted = new CountDownLatch(1);
        queue.registerCallback(AppConstants.TABLE_EVENT, tableName -> {
            changed.add(tableName);
            inserted.countDown();
        });
        queue.enqueue(insert("first"));
        queue.enqueue(insert("second"));
        assertTrue(await(inserted));

        final List<String> names = new ArrayList<>();
        final CursorReader[] read = new CursorReader[1];
        final CountDownLatch queried = new CountDownLatch(1);
        queue.enqueue(OrderFactory.createQueryOrder("SELECT eventName, sendState FROM " + AppConstants.TABLE_EVENT
                + " ORDER BY id", AppConstants.TABLE_EVENT, new OrderCallback() {
            @Override
            public void onExecResult(DbOrder order, boolean succeed) {
            }

            @Override
            public void onQueryResult(DbOrder order, CursorReader reader) {
                reader.moveToFirst();
                // moveToNext runs in the loop's update, after each row is read. Column 0 is read
                // by index and sendState by name, giving "first/1", in id order.
                for (int i = 0; i < reader.getCount(); i++, reader.moveToNext()) {
                    names.add(reader.getStringAt(0) + "/" + reader.getStringByName("sendState"));
                }
                // The reader is kept so that it can be inspected after the callback has returned.
                read[0] = reader;
                queried.countDown();
            }

            @Override
            public void onVoidCall(DbOrder order, SQLiteDatabase database) {
            }
        }));
        assertTrue(await(queried));
        assertEquals(List.of("first/1", "second/1"), names);
        // The query runs after both inserts on the same queue, so by now every notification for
        // them has arrived. A single entry means one call for the batch.
        assertEquals(List.of(AppConstants.TABLE_EVENT), changed);
        // The latch opens inside onQueryResult, before the queue closes the cursor, so the test
        // polls until the kept reader's count reads 0.
        assertTrue("the queue closes the cursor after the callback", Await.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return read[0].getCount() == 0;
            }
        }));
    }
}
