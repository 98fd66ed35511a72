package com.zaldavan.sdk.cservice.listener;

/**
 * A picked picture was taken out of the list.
 */
public interface ItemDeleteCallback {
    void onDeleted(String path);
}
