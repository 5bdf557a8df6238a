/*
 * Main-thread runnable that forwards one pass-through message to Dart as a JSON string whenever
 * the sink is set. Unlike notifications, pass-through messages do not check the foreground flag.
 */
package app.push2;

import org.json.JSONObject;

class PassthroughSendTask implements Runnable {
    final PushEventListener callback;
    final JSONObject message;

    PassthroughSendTask(PushEventListener callback, JSONObject message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if (callback.plugin.passthroughSink != null)
            callback.plugin.passthroughSink.success(message.toString());
    }
}
