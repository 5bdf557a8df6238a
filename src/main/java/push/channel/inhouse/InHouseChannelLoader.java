/*
 * A push channel that receives messages through PushDispatcher instead of a vendor service. start
 * subscribes a listener that forwards each message as pass-through channel type 1. Registration
 * only logs.
 */
package push.channel.inhouse;

import android.content.Context;

import app.push.PushDispatcher;
import push.channel.ChannelLoader;

import com.quavatro.ingkee.logger.IKLog;

public class InHouseChannelLoader extends ChannelLoader {

    @Override
    public void start(Context context) {
        // The listener keeps the context given here and uses it for every later message.
        PushDispatcher.getInstance().addListener(new InHouseMsgListener(this, context));
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "InKePushLoader registerByDeviceId");
    }

    /**
     * This channel keeps no uid, so both uid calls do nothing.
     */
    @Override
    public void setUid(Context context, int uid) {

    }

    @Override
    public void clearUid(Context context, int uid) {

    }
}
