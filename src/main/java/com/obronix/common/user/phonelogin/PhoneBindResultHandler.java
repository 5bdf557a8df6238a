/*
 * Applies the server reply to a phone bind request. On success it reads the cached user model for
 * userClass, replaces only its bindInfo with the returned one and caches the model again. On
 * failure the server's code and message go to onError.
 */
package com.obronix.common.user.phonelogin;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.manager.UserManager;

import rx.functions.Action1;

class PhoneBindResultHandler implements Action1<RspNvwaDefault<PhoneBindInfoModel>> {

    final PhoneLoginExec owner;
    final Class userClass;
    final PhoneBindListener listener;

    PhoneBindResultHandler(PhoneLoginExec owner, Class userClass, PhoneBindListener listener) {
        this.owner = owner;
        this.userClass = userClass;
        this.listener = listener;
    }

    @Override
    public void call(RspNvwaDefault<PhoneBindInfoModel> response) {
        if (response.isSuccess) {
            NvwaUserModel userModel = UserManager.getInstance(userClass).getModelSync();
            userModel.bindInfo = response.getResultEntity().bindInfo;
            // The model is cached again before onSuccess runs, so the listener is called only
            // after UserManager has the new bindInfo.
            UserManager.getInstance(userClass).cacheModel(userModel);
            listener.onSuccess();
        } else {
            listener.onError(new NvwaError(response.getErrorCode(), response.getErrorMessage()));
        }
    }
}
