package com.zaltavik.analysis.basicdata;

/**
 * Result of an HttpGetTask or PosterTask, called on the task's pool thread.
 */
public interface ResponseListener {
    /** A 200 answer (or an accepted empty one) with its body. */
    void onResponse(String responseBody, int responseCode);

    /** No usable answer after the retries; the code is 0 when no status came back. */
    void onError(String responseBody, int responseCode);
}
