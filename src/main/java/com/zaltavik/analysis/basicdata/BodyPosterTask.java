/*
 * Holds a fixed address, query map and body for a post, sends no header value and marks the
 * parameter map as not optional.
 */
package com.zaltavik.analysis.basicdata;

import com.zaltavik.analysis.database.DbConstants;

import java.util.Map;

/**
 * A PosterTask for a given URL, query parameters and body, retried up to DbConstants.MAX_RETRY_COUNT
 * times.
 */
public class BodyPosterTask extends PosterTask {
    private final String url;
    private final Map<String, String> params;
    private final String body;

    public BodyPosterTask(String url, Map<String, String> params, String body) {
        this.url = url;
        this.params = params;
        this.body = body;
    }

    @Override
    public String getHeaderValue() {
        return null;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map getParams() {
        return params;
    }

    @Override
    public boolean isMapOptional() {
        return false;
    }

    @Override
    public boolean shouldRetry() {
        // The count is checked before another try, so with a limit of 3 the counts 0, 1 and 2 each
        // allow one more.
        return getRetryCount() < DbConstants.MAX_RETRY_COUNT;
    }
}
