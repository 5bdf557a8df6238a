/*
 * Handles the server reply to an old-phone rebind code request. On success it stores the reply's
 * request_id in the owner's shared codeSources map, which rebindOldPhone reads later. On failure
 * it passes the server's error code and message to the listener.
 */
package com.obronix.common.user.phonelogin;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import rx.functions.Action1;

class OldPhoneRebindCodeResultHandler implements Action1<RspInkeDefault<PhoneCodeRespondModel>> {

    final PhoneLoginExec owner;
    final OldPhoneRebindCodeListener listener;

    OldPhoneRebindCodeResultHandler(PhoneLoginExec owner, OldPhoneRebindCodeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(RspInkeDefault<PhoneCodeRespondModel> response) {
        if (response.isSuccess) {
            // This replaces any earlier id under this key, so rebindOldPhone sends the id from the
            // latest successful request.
            owner.codeSources.put("code_source_old_phone_rebind", response.getResultEntity().data.request_id);
            listener.onSuccess();
        } else {
            listener.onError(new NvwaError(response.getErrorCode(), response.getErrorMessage()));
        }
    }
}
