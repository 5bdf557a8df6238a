/*
 * Reports a failed phone bind code request to the listener. Any throwable becomes an NvwaError
 * with code -1 and the throwable's message, passed to PhoneBindCodeListener.onError.
 */
package com.obronix.common.user.phonelogin;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.PhoneBindCodeListener;

import rx.functions.Action1;

class PhoneBindCodeErrorHandler implements Action1<Throwable> {
    final PhoneLoginExec owner;
    final PhoneBindCodeListener listener;

    PhoneBindCodeErrorHandler(PhoneLoginExec owner, PhoneBindCodeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(Throwable throwable) {
        listener.onError(new NvwaError(-1, throwable.getMessage()));
    }
}
