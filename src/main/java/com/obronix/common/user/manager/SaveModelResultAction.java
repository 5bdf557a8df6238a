/*
 * Turns a save reply into a listener call: onSuccess when isSuccess is set, otherwise onError with
 * the reply's error code and message. Unlike SaveModelSuccessAction, it stores nothing locally.
 */
package com.obronix.common.user.manager;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.SaveUserModelListener;
import com.wellara.core.network.model.BaseModel;

import rx.functions.Action1;

class SaveModelResultAction implements Action1<RspInkeDefault<BaseModel>> {

    final UserManager owner;

    final SaveUserModelListener listener;

    SaveModelResultAction(UserManager owner, SaveUserModelListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(RspInkeDefault<BaseModel> rsp) {
        // The listener is required here, since there is no null check as there is in
        // SaveModelSuccessAction.
        if (rsp.isSuccess) {
            listener.onSuccess();
        } else {
            listener.onError(new NvwaError(rsp.getErrorCode(), rsp.errorMessage));
        }
    }
}
