/*
 * Keeps the plugin's event sink in step with the Dart listener, stored on listen and nulled on
 * cancel, so upload events sent without a listener are dropped.
 */
package inke.loguploader;

import io.flutter.plugin.common.EventChannel;

class UrlStreamHandler implements EventChannel.StreamHandler {
    UrlStreamHandler(final LogUploaderPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onCancel(final Object arguments) {
        plugin.eventSink = null;
    }

    @Override
    public void onListen(final Object arguments, final EventChannel.EventSink events) {
        plugin.eventSink = events;
    }

    private final LogUploaderPlugin plugin;
}
