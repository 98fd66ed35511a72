/*
 * Runs tasks on the main thread through one handler, and on a single worker HandlerThread that is
 * started on first use.
 */
package com.fenbenix.sdk.account.base.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The main thread and one worker thread of the account SDK.
 */
public class ThreadHelper {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Handler worker;

    /**
     * Synchronized so that two first calls cannot start two worker threads; the thread is never
     * quit.
     */
    private static synchronized Handler worker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("aas_worker");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs at once, before this call returns; elsewhere it is
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }

    public static void runOnWorkThread(Runnable runnable, long delayMillis) {
        worker().postDelayed(runnable, delayMillis);
    }

    public static void removeOnWorkThread(Runnable runnable) {
        // Drops only pending worker posts of this same runnable; one already running goes on.
        worker().removeCallbacks(runnable);
    }
}
