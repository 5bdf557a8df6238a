/*
 * Runs on the main thread after PassThroughHandler posts it, and passes one parsed pass-through
 * message to every listener registered with PushFacade, in the order they were added.
 */
package push.passthrough;

import android.content.Context;

import push.core.PushFacade;
import push.core.PushListener;

import org.json.JSONObject;

final class PassThroughTask implements Runnable {
    final Context context;
    final int channelType;
    final JSONObject msg;

    PassThroughTask(Context context, int channelType, JSONObject msg) {
        this.context = context;
        this.channelType = channelType;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Iterates a snapshot of the copy-on-write list, so a listener added during delivery gets
        // the next message, not this one.
        for (PushListener listener : PushFacade.getInstance().getListeners()) {
            listener.onPassThrough(context, channelType, msg);
        }
    }
}
