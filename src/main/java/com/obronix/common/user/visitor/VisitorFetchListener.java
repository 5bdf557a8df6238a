/*
 * Passes the result of the user-model fetch that follows a visitor login to the client's
 * VisitorLoginListener, forwarding data unchanged and errors as a new NvwaError with the same code
 * and message.
 */
package com.obronix.common.user.visitor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.VisitorLoginListener;

class VisitorFetchListener implements FetchUserModelListener {
    final VisitorLoginManager owner;
    /**
     * Captured per login, so each fetch reports to the caller that started it.
     */
    final VisitorLoginListener listener;

    VisitorFetchListener(VisitorLoginManager owner, VisitorLoginListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onNewData(NvwaUserModel userModel) {
        listener.onNewData(userModel);
    }

    @Override
    public void onError(NvwaError error) {
        listener.onError(new NvwaError(error.errorCode, error.errorMessage));
    }
}
