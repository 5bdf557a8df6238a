/*
 * Tells the Dart stream that an upload has begun, with progress 0 and an empty url; the event is
 * dropped when no listener is attached.
 */
package inke.loguploader;

import java.util.HashMap;

class StartEventTask implements Runnable {
    StartEventTask(final UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("event", "start");
        map.put("progress", 0);
        map.put("url", "");
        if (null != callback.plugin.eventSink) {
            callback.plugin.eventSink.success(map);
        }
    }

    private final UploadCallback callback;
}
