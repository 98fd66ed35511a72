package com.zaldavan.sdk.cservice.imageloader.core;

/**
 * The order in which waiting image loads run: first come first served, or newest first.
 */
public enum Type {
    FIFO, LIFO
}
