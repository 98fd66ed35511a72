/*
 * Keeps a synchronized map from an ImageView's hash code to the cache key most recently requested
 * for it. A new put for the same hash code replaces the old key.
 */
package com.zaldavan.sdk.cservice.imageloader.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CancelableRequestDelegate {
    private Map<Integer, String> mCheckUnRealRequest;

    public CancelableRequestDelegate() {
        mCheckUnRealRequest = Collections.synchronizedMap(new HashMap<Integer, String>());
    }

    public void putRequest(int imageViewHashCode, String currentCacheKey) {
        mCheckUnRealRequest.put(imageViewHashCode, currentCacheKey);
    }

    /**
     * Returns null when nothing is recorded for that hash code.
     */
    public String getCacheKey(int imageViewHashCode) {
        return mCheckUnRealRequest.get(imageViewHashCode);
    }

    public void remove(int imageViewHashCode) {
        mCheckUnRealRequest.remove(imageViewHashCode);
    }

    public void clear() {
        mCheckUnRealRequest.clear();
    }
}
