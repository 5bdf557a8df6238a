/*
 * Mutable header map that ignores null names and values. Merging another HttpHeaders copies all
 * its entries, and later entries replace earlier ones with the same name.
 */
package com.quavatro.ingkee.network.http;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Request headers in insertion order; a repeated name replaces the value.
 */
public class HttpHeaders {
    final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }

    /**
     * The default locale as a language tag, e.g. "zh-CN".
     */
    public static String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * http.agent is a system property and may be absent, which gives null; BaseRequest skips a
     * null or empty value.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
