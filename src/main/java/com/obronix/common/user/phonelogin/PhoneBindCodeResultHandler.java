/*
 * Handles the server reply to a phone bind code request. On success it stores the reply's
 * request_id in the owner's shared codeSources map, which bindPhone reads later. On failure it
 * passes the server's error code and message to the listener.
 */
package com.obronix.common.user.phonelogin;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import rx.functions.Action1;

class PhoneBindCodeResultHandler implements Action1<RspInkeDefault<PhoneCodeRespondModel>> {

    final PhoneLoginExec owner;
    final PhoneBindCodeListener listener;

    PhoneBindCodeResultHandler(PhoneLoginExec owner, PhoneBindCodeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(RspInkeDefault<PhoneCodeRespondModel> response) {
        if (response.isSuccess) {
            // This replaces any earlier id under this key, so bindPhone sends the id from the
            // latest successful request.
            owner.codeSources.put("code_source_phone_bind", response.getResultEntity().data.request_id);
            listener.onSuccess();
        } else {
            listener.onError(new NvwaError(response.getErrorCode(), response.getErrorMessage()));
        }
    }
}
