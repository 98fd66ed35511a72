/*
 * Holds constants for the database layer, such as the schema version and the delay DatabaseQueue
 * waits before running a newly posted drain.
 */
package com.zaltavik.analysis.database;

public class DbConstants {
    public static final boolean DEBUG = false;
    /**
     * Equals the bound in DatabaseHelper.onUpgrade, which creates the tables only when the old
     * version is below 4.
     */
    public static final int DB_VERSION = 4;
    public static final int CHUNK_SIZE = 200;

    public static final int TIMEOUT_MS = 6000;
    public static final int TIMEOUT_SECONDS = 10;
    public static final int ORDER_QUEUE_LIMIT = 16;
    public static final int POST_DELAY_MS = 50;
    public static final int CAPACITY = 100;

    public static final int CURSOR_FLAG_BITS = 16384;
    public static final int CURSOR_FLAGS_MASK = 49152;
    public static final int BATCH_LIMIT = 16;
    public static final int MAX_RETRY_COUNT = 3;
}
