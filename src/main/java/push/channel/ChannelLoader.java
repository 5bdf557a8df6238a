package push.channel;

import android.content.Context;

/**
 * start runs at init, and registerByDeviceId runs once the smid is known. The uid calls are
 * forwarded from the facade.
 */
public abstract class ChannelLoader {

    public abstract void start(Context context);

    public abstract void registerByDeviceId(Context context);

    public abstract void setUid(Context context, int uid);

    public abstract void clearUid(Context context, int uid);

}
