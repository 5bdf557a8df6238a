/*
 * Push listener for the time before the plugin is in the foreground. If the launcher activity is
 * not running either, it queues each notification in PushManager's pending list and starts that
 * activity, so that a later syncNotificationMsg can deliver the message.
 */
package app.push2;

import android.content.Context;

import org.json.JSONObject;

import push.core.PushListener;

class MessageCacheListener implements PushListener {
    final PushManager manager;

    MessageCacheListener(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPassThrough(Context context, int channelType, JSONObject message) {

    }

    @Override
    public boolean onNotification(Context context, int channelType, JSONObject message) {
        // Cache the message and bring up the launcher activity when the plugin is not ready yet
        if (!this.manager.isInForeground()) {
            // If the activity is already running, the message is neither queued nor relaunched.
            if (!PushManager.isMainActivityRunning(context)) {
                this.manager.pendingMessages.add(message);
                PushManager.launchMainActivity(context);
            }
        }

        return false;
    }

    @Override
    public void onLinkOpened(Context context, int channelType, String link) {

    }
}
