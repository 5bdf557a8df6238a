/*
 * Relays the result of the user-model fetch started by WechatLoginCallback to whatever
 * loginListener the manager holds when the fetch answers, copying an error's code and message into
 * a new NvwaError.
 */
package com.obronix.common.user.wechat;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;

class WechatModelListener implements FetchUserModelListener {
    final WechatLoginCallback owner;

    WechatModelListener(WechatLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onNewData(NvwaUserModel userModel) {
        owner.owner.loginListener.onNewData(userModel);
    }

    @Override
    public void onError(NvwaError error) {
        owner.owner.loginListener.onError(new NvwaError(error.errorCode, error.errorMessage));
    }
}
