package com.zaldavan.sdk.cservice.imageloader.core;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A task queue that hands out the newest task first.
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {
    @Override
    public boolean offer(T t) {
        return super.offerFirst(t);
    }
}
