/*
 * Connects the vivo PushClient to the registration backend under push type 10. start initialises
 * and turns on push only on supported devices. The uid is a static field so that
 * VIVOMessageReceiver can read it when a register id arrives, and setUid must store a positive
 * value before anything is sent from there.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;
import com.vivo.push.PushClient;

import push.channel.ChannelLoader;

public class VivoPushLoader extends ChannelLoader {

    /**
     * Static and 0 by default; clearUid resets it to 0 only when the given id matches.
     */
    static protected int uid;

    @Override
    public void start(Context app) {
        if (PushClient.getInstance(app).isSupport()) {
            PushClient.getInstance(app).initialize();
        } else {
            return;
        }
        PushClient.getInstance(app).turnOnPush(new VivoStateListener(this));
    }

    @Override
    public void clearUid(Context app, int id) {
        if ( uid == id ) {
            uid = 0;
        }
    }

    @Override
    public void registerByDeviceId(Context app) {
        IKLog.d("PushUtils", "VIVOPushLoader" + "registerByDeviceId isSupport:" + PushClient.getInstance(app).isSupport());
        if (PushClient.getInstance(app).isSupport()) {
            String token = PushClient.getInstance(app).getRegId();
            if (!TextUtils.isEmpty(token)) {
                RegisterHelper.registerByDeviceId(app, 10, token);
            }
        }
    }

    @Override
    public void setUid(Context app, int uid) {
        // Stored before the support check, so a register id delivered later to the receiver still
        // finds the uid.
        VivoPushLoader.uid = uid;
        if (PushClient.getInstance(app).isSupport()) {
            String token = PushClient.getInstance(app).getRegId();
            if (!TextUtils.isEmpty(token)) {
                RegisterHelper.register(app, uid, 10, token);
            }
        }
    }

}
