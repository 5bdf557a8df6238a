/*
 * Main-thread runnable that forwards one notification to Dart as a JSON string, but only while the
 * plugin is in the foreground and Dart is listening.
 */
package app.push2;

import org.json.JSONObject;

class NotificationSendTask implements Runnable {
    final PushEventListener callback;
    final JSONObject message;

    NotificationSendTask(PushEventListener callback, JSONObject message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if (PushManager.getInstance().isInForeground() && callback.plugin.notificationSink != null)
            callback.plugin.notificationSink.success(message.toString());
    }
}
