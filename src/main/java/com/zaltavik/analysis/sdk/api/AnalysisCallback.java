package com.zaltavik.analysis.sdk.api;

/**
 * What the host of the analytics SDK does at start, called from the controller's thread.
 */
public interface AnalysisCallback {
    /** Runs during start with the stored init data and the user id (may be empty). */
    void doBackgroundOnInting(String activation, String referrer);

    boolean isApkPromotion();

    /** Runs a second after a user id arrives, when promotion is on or init data is stored. */
    void doSomethingAfterInit();
}
