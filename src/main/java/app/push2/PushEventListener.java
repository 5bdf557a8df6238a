/*
 * Facade listener installed by the plugin. Each notification or pass-through message is wrapped in
 * a send task and posted to the main looper, because Flutter event sinks must be used on the
 * platform thread. Opened links are ignored.
 */
package app.push2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

import push.core.PushListener;

class PushEventListener implements PushListener {

    final FlutterPushPlugin plugin;

    PushEventListener(FlutterPushPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onNotification(Context context, int channelType, JSONObject message) {
        new Handler(Looper.getMainLooper()).post(new NotificationSendTask(this, message));
        // Logged on the calling thread, before the posted task runs.
        Log.d("flutter", String.format(Locale.US, "channelType = %d, link = %s", channelType, message));
        return false;
    }

    @Override
    public void onPassThrough(Context context, int channelType, JSONObject json) {
        new Handler(Looper.getMainLooper()).post(new PassthroughSendTask(this, json));
    }

    @Override
    public void onLinkOpened(Context context, int channelType, String link) {
    }
}
