/*
 * Error callback that only writes a fixed info-level log line when saving a model fails. The
 * Throwable itself is neither logged nor passed on.
 */
package com.obronix.common.user.manager;

import android.util.Log;

import rx.functions.Action1;

class SaveModelFailLogAction implements Action1<Throwable> {

    final UserManager owner;

    SaveModelFailLogAction(UserManager owner) {
        this.owner = owner;
    }

    @Override
    public void call(Throwable throwable) {
        Log.i("save model", "save model fail");
    }
}
