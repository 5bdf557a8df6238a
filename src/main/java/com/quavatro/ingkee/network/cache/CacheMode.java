package com.quavatro.ingkee.network.cache;

/**
 * How a request uses the response cache.
 */
public enum CacheMode {
}
