/*
 * Handles the second stage of phone login, fetching the full user model, for the caller's
 * PhoneLoginListener. The fetched model goes to onNewData, and an error is copied into a new
 * NvwaError with the same code and message.
 */
package com.obronix.common.user.phonelogin;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.PhoneLoginListener;

class PhoneLoginUserHandler implements FetchUserModelListener<NvwaUserModel> {

    final PhoneLoginExec owner;
    final PhoneLoginListener listener;

    PhoneLoginUserHandler(PhoneLoginExec owner, PhoneLoginListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onNewData(NvwaUserModel model) {
        listener.onNewData(model);
    }

    @Override
    public void onError(NvwaError error) {
        listener.onError(new NvwaError(error.errorCode, error.errorMessage));
    }
}
