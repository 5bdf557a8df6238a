/*
 * Reports a failed new-phone rebind code request to the listener. Any throwable becomes an
 * NvwaError with code -1 and the throwable's message, passed to
 * NewPhoneRebindCodeListener.onError.
 */
package com.obronix.common.user.phonelogin;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;

import rx.functions.Action1;

class NewPhoneRebindCodeErrorHandler implements Action1<Throwable> {

    final PhoneLoginExec owner;
    final NewPhoneRebindCodeListener listener;

    NewPhoneRebindCodeErrorHandler(PhoneLoginExec owner, NewPhoneRebindCodeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(Throwable throwable) {
        listener.onError(new NvwaError(-1, throwable.getMessage()));
    }
}
