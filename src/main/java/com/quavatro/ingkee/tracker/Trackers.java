/*
 * Keeps one process-wide tracker. sendTrackData builds the event on the caller's thread and
 * appends it to a shared queue, and a single daemon worker thread drains that queue. init stores
 * the config and schedules a periodic flush on its first call only. Real-time events queue an
 * extra flush on the same worker, so two uploads never overlap. The queue is guarded by its own
 * lock, and config is volatile and read once per call.
 */
package com.quavatro.ingkee.tracker;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.HttpClientHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Event tracking: events are queued and posted to the config's upload URL as {"events": [...]},
 * at once for real-time events, else in a batch every retry interval; a failed batch goes back
 * to the queue for the next round. Events sent before init wait in the queue.
 */
public class Trackers {
    private static final String TAG = "Trackers";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Trackers INSTANCE = new Trackers();

    private final Gson gson = new Gson();
    /**
     * Guarded by its own monitor. Events are kept in send order, and a failed batch is put back at
     * the head, so that order holds across retries.
     */
    private final List<JsonObject> queue = new ArrayList<>();
    /**
     * One thread runs both the periodic and the real-time flushes, which keeps uploads serial. The
     * thread is a daemon so it does not keep the process alive.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Trackers");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile so that sendTrackData and the worker see a config that init set on another thread,
     * without taking any lock.
     */
    private volatile TrackerConfig config;
    /**
     * Guarded by this, so the schedule is set up once even if init is called concurrently.
     */
    private boolean scheduled;

    private Trackers() {
    }

    public static Trackers getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces the config but keeps the first schedule, so a changed retry interval
     * has no effect.
     */
    public synchronized void init(Application application, TrackerConfig config) {
        this.config = config;
        if (!scheduled) {
            scheduled = true;
            // Clamped to at least one second, because scheduleWithFixedDelay throws on a delay of
            // 0 or less; for example, an interval of 0 becomes 1.
            long interval = Math.max(1, config.getRetryInterval());
            worker.scheduleWithFixedDelay(this::flush, interval, interval, TimeUnit.SECONDS);
        }
    }

    public void sendTrackData(Object data, String eid, String etype) {
        sendTrackData(data, eid, etype, false);
    }

    public void sendTrackData(Object data, String eid, String etype, boolean realTime) {
        // Read once so that the whole event sees a single config. Before init it is null: biz is
        // then empty and nothing is logged.
        TrackerConfig cfg = config;
        JsonObject event = new JsonObject();
        event.addProperty("eid", eid);
        event.addProperty("etype", etype);
        event.addProperty("biz", cfg == null ? "" : cfg.getBiz());
        // This is the time of queuing, not of upload, since a batch may go out many intervals
        // later.
        event.addProperty("ts", System.currentTimeMillis());
        // The data is turned into a JSON tree now, so later changes to the object do not reach the
        // queued event; null data becomes JSON null.
        event.add("data", gson.toJsonTree(data));
        if (cfg != null && cfg.isDebuggable()) {
            IKLog.d(TAG, event.toString());
        }
        synchronized (queue) {
            queue.add(event);
        }
        if (realTime) {
            // Only triggers an extra flush, which sends the whole queue and not just this event.
            // If no upload URL is set yet, the event simply waits.
            worker.execute(this::flush);
        }
    }

    /** base with the query's non-null values appended, URL-encoded; base itself if it is no URL. */
    public String makeUrl(String base, HashMap<String, String> query) {
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, and
        // such a base is returned unchanged without the query.
        HttpUrl url = base == null ? null : HttpUrl.parse(base);
        if (url == null) {
            return base;
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // Null values are skipped, so a config getter that returns null leaves its
                // parameter out rather than sending it empty.
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build().toString();
    }

    /** Runs on the worker thread only. */
    private void flush() {
        // Read once so that the check and the upload use the same config.
        TrackerConfig cfg = config;
        if (cfg == null || cfg.getUploadUrl() == null) {
            return;
        }
        List<JsonObject> batch;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            // The batch is copied and the queue cleared under the lock. Events sent during the
            // slow upload then land in the emptied queue and are neither lost nor sent twice.
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        JsonArray events = new JsonArray();
        for (JsonObject event : batch) {
            events.add(event);
        }
        JsonObject body = new JsonObject();
        body.add("events", events);
        // The config's own client wins when present; otherwise the shared HttpClientHolder client
        // is used.
        OkHttpClient client = cfg.getOkHttpClient() != null ? cfg.getOkHttpClient() : HttpClientHolder.getClient();
        boolean sent = false;
        try {
            Request request = new Request.Builder()
                    .url(makeUrl(cfg.getUploadUrl(), commonParams(cfg)))
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            // Try-with-resources closes the response, which releases its connection; the body is
            // never read.
            try (Response response = client.newCall(request).execute()) {
                // Any non-2xx status counts as a failure, and the batch is requeued.
                sent = response.isSuccessful();
            }
        } catch (IOException | IllegalArgumentException e) {
            IKLog.w(TAG, "upload failed: " + e);
        }
        if (!sent) {
            synchronized (queue) {
                // The batch goes back at index 0, ahead of events queued during the upload. For
                // example, if batch [a, b] fails while c was queued, the queue becomes [a, b, c].
                queue.addAll(0, batch);
            }
        }
    }

    /**
     * Built anew on each flush, so changed getter values such as a new uid reach the next upload.
     * Extras are put last and override a common key of the same name.
     */
    private static HashMap<String, String> commonParams(TrackerConfig cfg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", cfg.getUid());
        params.put("cc", cfg.getCC());
        params.put("cv", cfg.getCv());
        params.put("lc", cfg.getLc());
        params.put("devi", cfg.getDevi());
        params.put("logid", cfg.getLogId());
        params.put("ndid", cfg.getNdid());
        params.put("oaid", cfg.getOaid());
        params.put("smid", cfg.getSmid());
        params.put("source_info", cfg.getSourceInfo());
        if (cfg.getExtras() != null) {
            params.putAll(cfg.getExtras());
        }
        return params;
    }
}
