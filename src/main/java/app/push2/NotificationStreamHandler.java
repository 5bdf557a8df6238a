/*
 * Publishes the notification event sink to the plugin when Dart starts listening and clears it on
 * cancel. The send tasks and the sync therefore see null when no one listens.
 */
package app.push2;

import io.flutter.plugin.common.EventChannel;

class NotificationStreamHandler implements EventChannel.StreamHandler {
    final FlutterPushPlugin plugin;

    NotificationStreamHandler(FlutterPushPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        plugin.notificationSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        plugin.notificationSink = null;
    }
}
