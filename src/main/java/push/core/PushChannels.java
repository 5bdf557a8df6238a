/*
 * Builds a list of push channels: five vendor loaders followed by the in-house loader, in that
 * order. The list comes from Arrays.asList, so it has a fixed size, and adding or removing
 * elements throws UnsupportedOperationException.
 */
package push.core;

import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.jpush.JPushLoader;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.platform.vivo.VivoPushLoader;

import push.channel.inhouse.InHouseChannelLoader;

import java.util.Arrays;
import java.util.List;

public final class PushChannels {

    /**
     * The config argument is not read, and every call creates new loader instances.
     */
    public static List createChannels(PushFacade.PushConfig config) {
        return Arrays.asList(
                new HuaWeiPushLoader(),
                new JPushLoader(),
                new MiPushLoader(),
                new OppoPushLoader(),
                new VivoPushLoader(),
                new InHouseChannelLoader()
        );
    }
}
