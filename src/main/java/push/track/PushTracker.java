/*
 * Builds three tracking events and sends each one through Trackers under its own name: the
 * notification switch state at init, the arrival of a pass-through message, and the click on a
 * notification. Fields read from the message JSON use optString, so missing keys become empty
 * strings instead of errors.
 */
package push.track;

import android.content.Context;
import android.os.Build;

import com.quavatro.ikpush.track.entity.TrackPushArrive;
import com.quavatro.ikpush.track.entity.TrackPushClick;
import com.quavatro.ikpush.track.entity.TrackPushSwitchMoni;
import com.quavatro.ikpush.utils.AppUtils;
import com.quavatro.ingkee.tracker.Trackers;

import org.json.JSONObject;

public class PushTracker {

    public static void trackSwitchStatus(Context context) {
        TrackPushSwitchMoni track = new TrackPushSwitchMoni();

        boolean enabled = AppUtils.areNotificationsEnabled(context);
        // The state is read at call time; PushFacade.init calls this once, so later toggles are
        // not recorded by that call.
        track.status = enabled ? "on" : "off";

        Trackers.getInstance().sendTrackData(track, "push_switch_moni", "action", false);
    }

    public static void trackArrive(Context context, String source, JSONObject jsonObj) {
        TrackPushArrive track = new TrackPushArrive();
        track.action = "1";
        track.msgtime = jsonObj.optString("timestamp");
        track.source = source;
        track.task_id = jsonObj.optString("taskid");
        // timestamp is the local arrival time in milliseconds, while msgtime copies the message's
        // own "timestamp" field.
        track.timestamp = String.valueOf(System.currentTimeMillis());
        track.type = jsonObj.optString("type");

        boolean enabled = AppUtils.areNotificationsEnabled(context);
        // Here the notification state is sent as "1" or "0", whereas the switch event sends it as
        // "on" or "off".
        track.notify_enabled = enabled ? "1" : "0";
        track.busi_type = jsonObj.optString("busi_type");
        Trackers.getInstance().sendTrackData(track, "push_arrive", "action", false);
    }

    public static void trackClick(JSONObject json, String notify_channel) {
        // Only "/" and ":" are escaped, so "a:b/c" becomes "a%3Ab%2Fc" and all other characters
        // pass unchanged.
        String target = json.optString("link").replace("/", "%2F").replace(":", "%3A");

        TrackPushClick track = new TrackPushClick();
        track.msgtime = json.optString("timestamp");
        track.target = target;
        track.task_id = json.optString("taskid");
        track.type = json.optString("type");
        track.busi_type = json.optString("busi_type");
        track.is_notify = "1";
        track.notify_channel = notify_channel;
        // brand, model and incremental build describe the device on which the click happened.
        track.brand = Build.BRAND;
        track.model = Build.MODEL;
        track.incremental = Build.VERSION.INCREMENTAL;

        Trackers.getInstance().sendTrackData(track, "push_click", "action", false);
    }
}
