/*
 * Adapts the WeChat SDK's ILog interface to app logging. Verbose messages go straight to
 * android.util.Log, and debug, info, warning and error messages go to IKLog with the same tag and
 * text.
 */
package com.obronix.common.user;

import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;
import com.tencent.mm.opensdk.utils.ILog;

class WeChatLogAdapter implements ILog {
    final UserComponent component;

    WeChatLogAdapter(UserComponent component) {
        this.component = component;
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        IKLog.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        IKLog.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        IKLog.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        IKLog.e(tag, msg);
    }
}
