package com.zaltavik.analysis.basicdata.conversion;

/**
 * Answer of the server to a conversion data query.
 */
public interface AFConversionDataResultListener {
    void onSuccess(String value);

    void onFail(String reason);
}
