/*
 * Error callback for a model save. It reports a fixed NvwaError with code -1 and the message
 * "内部异常" to the listener, then logs the exception message under the NvwaUserSdk tag.
 */
package com.obronix.common.user.manager;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.SaveUserModelListener;

import rx.functions.Action1;

class SaveModelErrorAction implements Action1<Throwable> {

    final UserManager owner;

    final SaveUserModelListener listener;

    SaveModelErrorAction(UserManager owner, SaveUserModelListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(Throwable e) {
        // The listener is called without a null check, unlike in SaveModelSuccessAction, so it
        // must be set.
        listener.onError(new NvwaError(-1, "内部异常"));
        IKLog.e("NvwaUserSdk", e.getMessage());
    }
}
