/*
 * Turns a cached string holding a time and a resultJsonStr field into an HttpResponse. Empty, null
 * or unparsable input gives an empty result stamped with the current time, and a missing time also
 * falls back to now.
 */
package com.quavatro.ingkee.network.http;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 缓存响应解析类
 * <p/>
 * "{\"time\": 212121212, \"resultJsonStr\": {xxxxxx}}"
 */
public class CacheResponseParser {
    public static HttpResponse parseCacheJson(String cacheJson) {
        // {"time": 212121212, "resultJsonStr": {xxxxxx}}
        long time = System.currentTimeMillis();
        String resultJsonStr = "";

        if (!TextUtils.isEmpty(cacheJson)) {
            try {
                JSONObject resultJson = new JSONObject(cacheJson);
                time = resultJson.optLong("time", System.currentTimeMillis());

                resultJsonStr = resultJson.optString("resultJsonStr", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new HttpResponse(resultJsonStr, time);
    }
}
