/*
 * Bridges messages from the in-house dispatcher into the pass-through pipeline, tagging each one
 * as channel type 1.
 */
package push.channel.inhouse;

import android.content.Context;

import app.push.MessageListener;
import app.push.MessageNotifier;
import push.passthrough.PassThroughHandler;

import java.util.Observable;

import org.json.JSONObject;

class InHouseMsgListener implements MessageListener {
    final InHouseChannelLoader loader;
    final Context context;

    InHouseMsgListener(InHouseChannelLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override
    public void onNewMsg(JSONObject msg) {
        if (msg != null) {
            // Null messages are ignored. Type 1 maps to the arrive-tracking source "3" in
            // PassThroughHandler.
            PassThroughHandler.handle(context, 1, msg.toString());
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observer notifications are not handled here; they go, together with this listener, to
        // MessageNotifier.deliver.
        MessageNotifier.deliver(this, o, arg);
    }
}
