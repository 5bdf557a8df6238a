/*
 * Handles pass-through push messages. Each message must parse as JSON and carry a "taskid". A task
 * id already seen in this process is dropped, so a message that arrives over several channels is
 * handled once. New messages are tracked as arrived and then delivered to every PushListener on
 * the main thread.
 */
package push.passthrough;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import push.track.PushTracker;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PassThroughHandler {

    /**
     * Grows for the life of the process; the synchronized wrapper makes the add-and-check in
     * handle atomic across threads.
     */
    private static Set<String> receivedTasks = Collections.synchronizedSet(new HashSet<>());

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void handle(Context context, int channelType, String msg) {
        if (TextUtils.isEmpty(msg)) return;

        Log.d("PassThroughHandler", String.format(Locale.US, "\u6536\u5230\u900f\u4f20\u6d88\u606f\uff1achannelType = %d, msg = %s", channelType, msg));

        try {
            JSONObject jsonObj = new JSONObject(msg);

            String task_id = jsonObj.optString("taskid");

            if (TextUtils.isEmpty(task_id)) {
                Log.e("PassThroughHandler", "\u6536\u5230\u900f\u4f20\u6d88\u606f, task is empty");
                return;
            }

            // add returns false for a duplicate, so the check and the insert are one step, and a
            // rejected message is neither tracked nor delivered.
            if (!receivedTasks.add(task_id)) {
                Log.e("PassThroughHandler", "\u6536\u5230\u91cd\u590d\u7684\u900f\u4f20\u6d88\u606f~");
                return;
            }

            // Tracking runs on the calling thread, before the listeners run on the main thread.
            PushTracker.trackArrive(context, toChannelCode(channelType), jsonObj);

            mainHandler.post(new PassThroughTask(context, channelType, jsonObj));

        } catch (JSONException e) {
            // Malformed JSON is logged and dropped before any task id is recorded.
            e.printStackTrace();
            Log.e("PassThroughHandler", "\u6536\u5230\u900f\u4f20\u6d88\u606f\u89e3\u6790\u5931\u8d25~ " + Log.getStackTraceString(e));
        }
    }

    // maps the channel type to the source code reported in the arrive tracking
    private static String toChannelCode(int channelType) {
        // For example, type 1 (the in-house channel) gives "3" and type 3 gives "5", while other
        // types give "0"; these codes differ from the click codes in NotificationHandler.
        switch (channelType) {
            case 1:
                return "3";
            case 3:
                return "5";
            case 8:
                return "8";
            case 2:
                return "6";
            default:
                return "0";
        }
    }
}
