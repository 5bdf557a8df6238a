/*
 * Mutable parameter map; merging copies all entries, replacing same keys, and a null source is
 * ignored.
 */
package com.quavatro.ingkee.network.http;

import java.util.LinkedHashMap;

/**
 * Request parameters in insertion order.
 */
public class HttpParams {
    final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(HttpParams params) {
        if (params != null) {
            urlParamsMap.putAll(params.urlParamsMap);
        }
    }
}
