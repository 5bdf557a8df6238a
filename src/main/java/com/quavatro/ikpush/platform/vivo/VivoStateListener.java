/*
 * Receives the result of turning vivo push on and only logs the state code; nothing else reacts to
 * it.
 */
package com.quavatro.ikpush.platform.vivo;

import com.quavatro.ingkee.logger.IKLog;
import com.vivo.push.IPushActionListener;

class VivoStateListener implements IPushActionListener {

    final VivoPushLoader loader;

    VivoStateListener(VivoPushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onStateChanged(int state) {
        IKLog.d("VIVOPushLoader", "onStateChanged: " + state);
    }

}
