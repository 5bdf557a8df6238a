/*
 * Connects the Heytap push service to the app's registration backend under push type 9. start
 * initialises the SDK, registers with the app key and secret read from the app's meta-data, and
 * attaches callbacks. The register callback reads this loader's uid field, so setUid must store a
 * positive uid before an arriving register id is sent. setUid and registerByDeviceId also send an
 * already-held register id directly, either tied to the uid or to the device alone.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.AppUtils;
import com.quavatro.ingkee.logger.IKLog;

import push.channel.ChannelLoader;

public class OppoPushLoader extends ChannelLoader {

    /**
     * Starts at -1 until setUid runs, and clearUid resets it to 0. Only positive values
     * are ever sent to RegisterHelper.
     */
    int uid = -1;

    @Override
    public void start(Context app) {
        HeytapPushManager.init(app, false);
        // Unsupported devices stop right after init, so neither the registration callback nor the
        // lifecycle callback is set up.
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        Bundle bundle = AppUtils.getMetaData(app);
        if (bundle == null) {
            return;
        }
        HeytapPushManager.register(app,
                bundle.getString("OPPO_APP_KEY"),
                bundle.getString("OPPO_APP_SECRET"),
                new OppoRegisterCallback(this, app));

        ((Application) app).registerActivityLifecycleCallbacks(new OppoActivityCallback(this, app));
    }

    @Override
    public void registerByDeviceId(Context app) {
        IKLog.d("PushUtils", "OppoPushLoader registerByDeviceId isSupportPush:" + HeytapPushManager.isSupportPush());
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        String token = HeytapPushManager.getRegisterID();
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerByDeviceId(app, 9, token);
        }
    }

    @Override
    public void setUid(Context app, int uid) {
        // The uid is stored before the support check and token lookup, so a register id that
        // arrives later through the callback can still be sent with it.
        this.uid = uid;
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        String token = HeytapPushManager.getRegisterID();
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.register(app, uid, 9, token);
        }
    }

    @Override
    public void clearUid(Context app, int id) {
        // Clears only when the id matches the stored uid; resetting to 0 stops later register
        // callbacks from sending anything.
        if ( id == uid ) {
            uid = 0;
        }
    }

}
