/*
 * Extends ParamEntity with a header helper that creates the header map only when first needed and
 * keeps headers in insertion order.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.quavatro.ingkee.network.http.param.ParamEntity;

import java.util.LinkedHashMap;

public class BaseParamEntity extends ParamEntity {
    public void addHeader(String key, String value) {
        // Null or empty keys and values are dropped silently; a repeated key overwrites its
        // earlier value in place.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (null == headerMap) {
            headerMap = new LinkedHashMap<>();
        }
        headerMap.put(key, value);
    }

    public void addAppKeyHeader(String appKey) {
    }
}
