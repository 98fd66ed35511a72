package com.zaltavik.analysis.basicdata.payuserlayer;

/**
 * Answer of the server to a pay user layer query.
 */
public interface PayUserLayerDataListener {
    void onSuccess(String value);

    void onFail(String reason);
}
