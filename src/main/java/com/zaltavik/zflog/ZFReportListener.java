package com.zaltavik.zflog;

/**
 * Hears what the log reports do: a tag (summary, request, result, give up) and a message.
 */
public interface ZFReportListener {
    void onReport(String tag, String msg);
}
