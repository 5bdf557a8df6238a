/*
 * File-backed cache of response bodies. put wraps a body with the current time and overwrites that
 * key's file; get returns the stored record text, not the bare body. Both methods lock the class,
 * so within this process a read never overlaps a write. Failures are logged and swallowed, and get
 * then answers null.
 */
package com.quavatro.ingkee.network.cache;

import android.util.Log;

import com.quavatro.ingkee.network.http.HttpClientHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Response bodies by cache key, one file each under the app's cache dir. A record is
 * {"time": when it was stored, "resultJsonStr": the body}, as CacheResponseParser reads it.
 */
public final class ResponseCache {
    private static final String TAG = "ResponseCache";

    private ResponseCache() {
    }

    public static synchronized void put(String key, String json) {
        try {
            JSONObject record = new JSONObject();
            record.put("time", System.currentTimeMillis());
            record.put("resultJsonStr", json);
            File file = file(key);
            // The directory is created on first use; mkdirs does no harm when it already exists.
            file.getParentFile().mkdirs();
            // Files.write with no options creates or truncates the file, so a key always holds
            // only its latest record.
            Files.write(file.toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "put: " + e.getMessage());
        }
    }

    /**
     * The record stored under key, or null when there is none.
     */
    public static synchronized String get(String key) {
        if (key == null) {
            return null;
        }
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            // The whole record, time field included, is returned as UTF-8 text for the caller to
            // parse.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "get: " + e.getMessage());
            return null;
        }
    }

    private static File file(String key) {
        // The key is used directly as the file name inside the cache dir's ik_response_cache
        // folder.
        return new File(new File(HttpClientHolder.getContext().getCacheDir(), "ik_response_cache"), key);
    }
}
