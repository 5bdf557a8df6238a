/*
 * Handles a tapped notification message. It parses the text as JSON and records a click with the
 * channel code. It then offers the message to each listener and opens the link for every listener
 * that returns true.
 */
package push.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import push.core.PushFacade;
import push.core.PushListener;
import push.track.PushTracker;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {
    public static void handle(Context context, int channelType, String msg) {
        if (TextUtils.isEmpty(msg)) return;

        Log.d("NotificationHandler", String.format(Locale.US, "\u6536\u5230\u901a\u77e5\u6d88\u606f channelType = %d, msg = %s", channelType, msg));

        JSONObject json = parseJson(msg);

        // Empty text, or text that is not a JSON object, ends handling before any tracking.
        if (json == null) return;

        // The click is tracked once per message, before any listener runs.
        PushTracker.trackClick(json, toChannelCode(channelType));

        for (PushListener listener : PushFacade.getInstance().getListeners()) {
            // Every listener is asked, even after one has returned true, so several can open the
            // same link.
            if (listener.onNotification(context, channelType, json)) {
                // optString yields an empty string when "link" is missing, which logs an error
                // instead of opening anything.
                String link = json.optString("link");

                if (TextUtils.isEmpty(link)) {
                    Log.e("NotificationHandler", "\u6536\u5230\u901a\u77e5\u7c7b\u578b\u6d88\u606f link is Empty");
                } else {
                    listener.onLinkOpened(context, channelType, link);
                }
            }
        }
    }

    private static JSONObject parseJson(String msg) {
        try {
            return new JSONObject(msg);
        } catch (JSONException e) {
            Log.e("NotificationHandler", "\u6536\u5230\u901a\u77e5\u6d88\u606f\u89e3\u6790\u5931\u8d25~ " + Log.getStackTraceString(e));
            return null;
        }
    }

    // maps the channel type to the code reported in the click tracking
    private static String toChannelCode(int channelType) {
        // For example, type 3 gives "1" and type 8 gives "2", while any unlisted type, such as 1,
        // gives "0".
        switch (channelType) {
            case 3:
                return "1";
            case 10:
                return "5";
            case 8:
                return "2";
            case 9:
                return "4";
            default:
                return "0";
        }
    }
}
