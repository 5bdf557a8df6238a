/*
 * Sends the finished upload's url to the Dart stream as a result event, on the main thread.
 */
package inke.loguploader;

import java.util.HashMap;

class ResultEventTask implements Runnable {
    ResultEventTask(final UploadCallback callback, final String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("event", "result");
        // Progress is fixed at 0 here; listeners tell the event kinds apart by the event key.
        map.put("progress", 0);
        map.put("url", url);
        if (null != callback.plugin.eventSink) {
            callback.plugin.eventSink.success(map);
        }
    }

    private final UploadCallback callback;
    private final String url;
}
