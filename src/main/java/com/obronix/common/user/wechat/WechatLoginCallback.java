/*
 * Handles the server reply to a WeChat login, reporting to the loginListener that requestLogin
 * stored on the manager. On error code 0 the entity is passed with its raw JSON to
 * NvwaUserJsonHelper.parseData, stored as the current user model, and followed by a full fetch
 * whose result reaches the client via WechatModelListener. A null reply or a nonzero code is
 * reported directly.
 */
package com.obronix.common.user.wechat;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.manager.UserManager;
import com.obronix.common.user.profile.NvwaUserJsonHelper;

class WechatLoginCallback<T extends NvwaUserModel> implements rx.functions.Action1<RspNvwaDefault<T>> {
    final WechatLoginManager<T> owner;

    WechatLoginCallback(WechatLoginManager<T> owner) {
        this.owner = owner;
    }

    @Override
    public void call(RspNvwaDefault<T> rsp) {
        if (rsp == null) {
            owner.loginListener.onError(new NvwaError(-1, "rsp == null"));
            return;
        }

        T model = rsp.getResultEntity();
        if (rsp.getErrorCode() == 0) {
            NvwaUserJsonHelper.parseData(model, rsp.getRawResult());
            UserManager.getInstance(owner.modelClass).setModel(model);
            // The client hears of success only when this fetch answers.
            UserManager.getInstance(owner.modelClass).fetchUserModel(UserManager.getInstance(owner.modelClass).getUid(), new WechatModelListener(this));
        } else {
            owner.loginListener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
        }
    }
}
