/*
 * Applies the server reply to a WeChat account bind. On error code 0 the reply's bind info is
 * copied onto the model UserManager returns synchronously, the model is cached again, and then the
 * bind listener hears of success; otherwise the server's code and message are passed on. It reads
 * modelClass and bindListener from the manager, so requestBind must set the listener before the
 * reply arrives.
 */
package com.obronix.common.user.wechat;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.manager.UserManager;

class WechatBindCallback implements rx.functions.Action1<RspNvwaDefault<PhoneBindInfoModel>> {
    final WechatLoginManager owner;

    WechatBindCallback(WechatLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void call(RspNvwaDefault<PhoneBindInfoModel> rsp) {
        if (rsp == null) {
            owner.bindListener.onError(new NvwaError(-1, "rsp == null"));
            return;
        }

        PhoneBindInfoModel resultModel = rsp.getResultEntity();
        if (rsp.getErrorCode() == 0) {
            NvwaUserModel userModel = UserManager.getInstance(owner.modelClass).getModelSync();
            // Only bindInfo is replaced; the rest of the held model keeps its values.
            userModel.bindInfo = resultModel.bindInfo;
            UserManager.getInstance(owner.modelClass).cacheModel(userModel);
            owner.bindListener.onSuccess();
        } else {
            owner.bindListener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
        }
    }
}
