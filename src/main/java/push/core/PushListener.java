/*
 * Callbacks for push events; when onNotification returns true, NotificationHandler calls
 * onLinkOpened with the message's link.
 */
package push.core;

import android.content.Context;

import org.json.JSONObject;

public interface PushListener {

    boolean onNotification(Context context, int channelType, JSONObject msg);

    void onPassThrough(Context context, int channelType, JSONObject msg);

    void onLinkOpened(Context context, int channelType, String link);
}
