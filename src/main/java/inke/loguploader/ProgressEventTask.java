/*
 * Sends one progress event to the Dart stream, as a map holding the upload percentage and an empty
 * url.
 */
package inke.loguploader;

import java.util.HashMap;

class ProgressEventTask implements Runnable {
    ProgressEventTask(final UploadCallback callback, final long current, final long total) {
        this.current = current;
        this.total = total;
        this.callback = callback;
    }

    @Override
    public void run() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("event", "progress");
        // Long integer division truncates: current 250 of total 1000 gives 25, and 999 of 1000
        // gives 99. It expects a nonzero total.
        map.put("progress", current * 100 / total);
        map.put("url", "");
        if (null != callback.plugin.eventSink) {
            callback.plugin.eventSink.success(map);
        }
    }

    private final UploadCallback callback;
    private final long current;
    private final long total;
}
