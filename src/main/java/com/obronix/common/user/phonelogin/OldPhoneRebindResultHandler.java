/*
 * Passes the server reply to an old-phone rebind check on to the listener. On success the whole
 * result entity goes to onNewData, and neither the cached user model nor codeSources is changed.
 * On failure the server's error code and message go to onError.
 */
package com.obronix.common.user.phonelogin;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;

import rx.functions.Action1;

class OldPhoneRebindResultHandler implements Action1<RspInkeDefault<OldPhoneRebindRespondModel>> {

    final PhoneLoginExec owner;
    final OldPhoneRebindListener listener;

    OldPhoneRebindResultHandler(PhoneLoginExec owner, OldPhoneRebindListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(RspInkeDefault<OldPhoneRebindRespondModel> response) {
        if (response.isSuccess) {
            listener.onNewData(response.getResultEntity());
        } else {
            listener.onError(new NvwaError(response.getErrorCode(), response.getErrorMessage()));
        }
    }
}
