/*
 * Keeps the pass-through event sink on the plugin while Dart listens and sets it back to null on
 * cancel. PassthroughSendTask drops messages whenever it is null.
 */
package app.push2;

import io.flutter.plugin.common.EventChannel;

class PassthroughStreamHandler implements EventChannel.StreamHandler {
    final FlutterPushPlugin plugin;

    PassthroughStreamHandler(FlutterPushPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        plugin.passthroughSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        plugin.passthroughSink = null;
    }
}
