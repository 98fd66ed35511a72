package com.zaltavik.analysis.tracker;

import com.zaltavik.analysis.database.order.OrderCallback;

/**
 * What a tracker needs of the controller.
 */
public interface ModuleInitializer {
    /** Runs the callback's onVoidCall on the database thread, with param as the order's obj. */
    void onEvent(OrderCallback callback, Object param);

    boolean isStorageReady();

    boolean hasUserId();
}
