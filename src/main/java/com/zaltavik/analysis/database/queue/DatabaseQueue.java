/*
 * Runs queued DbOrder tasks one at a time on a dedicated handler thread, against a writable
 * database that is opened lazily on the first drain. Callers add orders to a shared pending list
 * guarded by a fair read-write lock, and enqueue posts drainTask only when no drain is running or
 * scheduled. drainTask loops until the list is empty, batching consecutive insert orders at the
 * head into one transaction and running any other order alone. open must be called before enqueue,
 * since it creates the lock, the list and the handler.
 */
package com.zaltavik.analysis.database.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.database.DbConstants;
import com.zaltavik.analysis.database.helper.DataChangeListener;
import com.zaltavik.analysis.database.helper.DatabaseHelper;
import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.OrderType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * DbOrder 队列
 */
public class DatabaseQueue implements QueueApi {
    private DatabaseHelper helper;
    private Handler handler;
    private SQLiteDatabase database;
    private ReadWriteLock lock;
    private Lock writeLock;
    private Lock readLock;
    /**
     * Orders in arrival order, shared between callers and the write thread, and read or changed
     * only while one of the two locks is held.
     */
    private List<DbOrder> pending;
    /**
     * One listener per table name, and registering again for the same table replaces the earlier
     * one; while this is null, insert batches skip collecting table names.
     */
    private Map<String, DataChangeListener> listeners;

    /**
     * True while drainTask's loop runs; it is cleared under the lock once the list is found empty.
     */
    private boolean draining;
    /**
     * Once true, later drains reuse the opened database instead of calling getWritableDatabase
     * again.
     */
    private boolean dbReady;
    /**
     * Set when a drain has been posted but has not started, so that repeated enqueues post it only
     * once.
     */
    private boolean drainScheduled;

    @Override
    public void open(Context ctx, String dbName, int dbVersion) {
        helper = new DatabaseHelper(ctx, dbName, null, dbVersion);
        // A fair lock, so waiting threads acquire it roughly in the order they arrived.
        lock = new ReentrantReadWriteLock(true);
        readLock = lock.readLock();
        writeLock = lock.writeLock();

        pending = new ArrayList<DbOrder>();

        // All database work, every order callback and every listener runs on this one thread.
        HandlerThread writeThread = new HandlerThread("channelSDK");
        writeThread.start();
        handler = new Handler(writeThread.getLooper());
    }

    @Override
    public void enqueue(DbOrder order) {
        writeLock.lock();
        // contains relies on equals, which DbOrder does not override, so only the very same object
        // is skipped and an equal but separate order is added again.
        if (!pending.contains(order)) {
            pending.add(order);
        }
        // Both flags are read under the lock, so the decision matches the list state that
        // drainTask saw when it cleared draining.
        boolean currentDraining = draining;
        boolean alreadyScheduled = drainScheduled;
        writeLock.unlock();

        if (!currentDraining && !alreadyScheduled) {
            drainScheduled = true;
            handler.postDelayed(drainTask, DbConstants.POST_DELAY_MS);
        }
    }

    @Override
    public void registerCallback(String tableName, DataChangeListener callback) {
        if (tableName != null && callback != null) {
            if (listeners == null) {
                listeners = new ConcurrentHashMap<String, DataChangeListener>();
            }
            listeners.put(tableName, callback);
        }
    }

    private Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so an enqueue that arrives before draining is set can still post
            // another drain.
            drainScheduled = false;
            if (!dbReady) {
                try {
                    database = helper.getWritableDatabase();
                    dbReady = database != null && database.isOpen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If the database cannot be opened, the orders stay pending and the next enqueue posts
            // a new drain that tries the open again.
            if (!dbReady) {
                return;
            }
            final ArrayList<DbOrder> orders = new ArrayList<DbOrder>();

            boolean running = true;
            draining = true;
            while (running) {
                orders.clear();

                readLock.lock();
                DbOrder order = null;
                if (pending.size() > 0) {
                    // Example: with pending [insert A, insert B, query Q, insert C], the first
                    // pass takes A and B as one batch and leaves Q at the head; later passes run
                    // Q, then C as a batch of one, then find the list empty and stop.
                    order = pending.get(0);
                    // consecutive insert orders at the head are batched into one transaction
                    while (order.orderType == OrderType.ALYDBOrderTypeInsertData) {
                        orders.add(order);
                        pending.remove(order);
                        if (pending.size() > 0) {
                            order = pending.get(0);
                        } else {
                            order = null;
                            break;
                        }
                    }
                    // The head was not an insert, so it is taken alone and handled below.
                    if (orders.size() == 0) {
                        pending.remove(order);
                    }
                } else {
                    running = false;
                    // Cleared under the lock, so an enqueue from now on posts a new drain.
                    draining = false;
                }
                readLock.unlock();
                if (!running) {
                    break;
                }
                try {
                    if (orders.size() > 0) {

                        // Table names are gathered only when at least one listener has been
                        // registered.
                        ArrayList<String> tables = null;
                        if(listeners!=null) {
                            tables = new ArrayList<String>();
                        }

                        // All statements in the batch commit together or not at all.
                        database.beginTransaction();
                        boolean dataMoved=false;
                        try {
                            for (DbOrder item : orders) {
                                if (!TextUtils.isEmpty(item.sql)) {
                                    database.execSQL(item.sql);
                                }
                                if (listeners!=null
                                        && !TextUtils.isEmpty(item.table)
                                        && tables!=null && !tables.contains(item.table)) {
                                    tables.add(item.table);
                                }
                            }
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            dataMoved =true;
                            // Listeners run after endTransaction, so the batch is already
                            // committed when they are called; callbacks on the insert orders
                            // themselves are never invoked.
                            if(tables !=null && tables.size() > 0){
                                for (String tableName : tables) {
                                    DataChangeListener listener = listeners.get(tableName);
                                    if (listener != null) {
                                        listener.onDataChanged(tableName);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // An endTransaction reached without setTransactionSuccessful rolls
                            // back the whole batch; dataMoved skips this when the failure came
                            // from a listener after the commit, so the committed batch stays.
                            if(!dataMoved){
                                try{
                                    database.endTransaction();
                                }catch (Throwable ignore){
                                }
                            }
                            e.printStackTrace();
                        } finally {
                            orders.clear();
                        }
                        // Returns to take the next head, which may be the non-insert order that
                        // ended this batch.
                        continue;
                    }
                    if (order != null) {
                        // A query without sql is dropped; the cursor is closed here once the
                        // callback has read it, or on error.
                        if (!TextUtils.isEmpty(order.sql) && order.orderType == OrderType.ALYDBOrderTypeQueryData) {
                            Cursor cursor = null;
                            try {
                                cursor = database.rawQuery(order.sql, null);
                                CursorReader reader = new CursorReader();
                                reader.setCursor(cursor);
                                if (order.callback != null) {
                                    // The reader wraps the same cursor that is closed right after
                                    // this returns, so it is only usable inside the callback.
                                    order.callback.onQueryResult(order, reader);
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else if (order.orderType == OrderType.ALYDBOrderTypeExeVoidCall) {
                            if (order.callback != null) {
                                // The callback gets the open database itself and runs on the write
                                // thread, so its work is serialised with all other orders.
                                order.callback.onVoidCall(order, database);
                            }
                        } else if (!TextUtils.isEmpty(order.sql)
                                && (order.orderType == OrderType.ALYDBOrderTypeExeSql
                                || order.orderType == OrderType.ALYDBOrderTypeResetSendState
                                || order.orderType == OrderType.ALYDBOrderTypeDeleteData)) {
                            // A failed statement is reported to the callback as false instead of
                            // being thrown.
                            Boolean result = false;
                            try {
                                database.execSQL(order.sql);
                                result = true;
                            } catch (Exception e) {
                            }
                            if (order.callback != null) {
                                order.callback.onExecResult(order, result);
                            }
                        }
                    }

                } catch (Throwable e) {
                    // Any other failure is logged and the loop moves on to the next order.
                    e.printStackTrace();
                }
            }
        }
    };

}
