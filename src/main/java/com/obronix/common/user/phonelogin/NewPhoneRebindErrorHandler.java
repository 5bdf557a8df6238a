/*
 * Reports a failed new-phone rebind check to the listener. Any throwable becomes an NvwaError with
 * code -1 and the throwable's message, passed to NewPhoneRebindListener.onError.
 */
package com.obronix.common.user.phonelogin;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.NewPhoneRebindListener;

import rx.functions.Action1;

class NewPhoneRebindErrorHandler implements Action1<Throwable> {

    final PhoneLoginExec owner;
    final NewPhoneRebindListener listener;

    NewPhoneRebindErrorHandler(PhoneLoginExec owner, NewPhoneRebindListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(Throwable throwable) {
        listener.onError(new NvwaError(-1, throwable.getMessage()));
    }
}
