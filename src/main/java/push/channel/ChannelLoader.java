package push.channel;

import android.content.Context;

/**
 * start runs at init, and registerByDeviceId runs once the smid is known. The push-type calls are
 * forwarded from the facade.
 */
public abstract class ChannelLoader {

    public abstract void start(Context context);

    public abstract void registerByDeviceId(Context context);

    public abstract void setPushType(Context context, int pushType);

    public abstract void clearPushType(Context context, int pushType);

}
