/*
 * Relays the outcome of the user-model fetch started by QqLoginCallback to the client listener of
 * that callback's QqLoginListener, copying an error's code and message into a new NvwaError.
 */
package com.obronix.common.user.qq;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;

class QqUserModelListener implements FetchUserModelListener {
    final QqLoginCallback owner;

    QqUserModelListener(QqLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onNewData(NvwaUserModel userModel) {
        owner.owner.listener.onNewData(userModel);
    }

    @Override
    public void onError(NvwaError error) {
        owner.owner.listener.onError(new NvwaError(error.errorCode, error.errorMessage));
    }
}
