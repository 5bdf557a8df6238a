/*
 * Reports a failed phone bind request to the listener. Any throwable becomes an NvwaError with
 * code -1 and the throwable's message, passed to PhoneBindListener.onError.
 */
package com.obronix.common.user.phonelogin;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.PhoneBindListener;

import rx.functions.Action1;

class PhoneBindErrorHandler implements Action1<Throwable> {

    final PhoneLoginExec owner;
    final PhoneBindListener listener;

    PhoneBindErrorHandler(PhoneLoginExec owner, PhoneBindListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(Throwable throwable) {
        listener.onError(new NvwaError(-1, throwable.getMessage()));
    }
}
