package com.zaltavik.analysis.tracker;

/**
 * Sends the stored events to the server; called when they change and when a user id arrives.
 */
public interface ActivityTracker {
    void init(ModuleInitializer initializer);

    void trackActivity();

    void trackActivityResume();
}
