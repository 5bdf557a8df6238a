/*
 * Handles the server's reply to a QQ third-party login. A null reply, a nonzero error code or a
 * missing entity is reported through the owning listener's notifyResult. A good reply is passed
 * with its raw JSON to NvwaUserJsonHelper.parseData, stored as the current user model, and
 * followed by a user-model fetch whose outcome reaches the client through QqUserModelListener,
 * plus a QQ profile load via UserInfoFetcher.
 */
package com.obronix.common.user.qq;

import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.manager.UserManager;
import com.obronix.common.user.profile.NvwaUserJsonHelper;
import com.obronix.common.user.qqinfo.UserInfoFetcher;

class QqLoginCallback<T extends NvwaUserModel> implements rx.functions.Action1<RspNvwaDefault<T>> {
    final QqLoginListener<T> owner;

    QqLoginCallback(QqLoginListener<T> owner) {
        this.owner = owner;
    }

    @Override
    public void call(RspNvwaDefault<T> rsp) {
        if (rsp == null) {
            owner.notifyResult(false, -1, "rsp == null");
            return;
        }

        T resultModel = rsp.getResultEntity();
        if (rsp.getErrorCode() == 0) {
            if(resultModel == null) {
                owner.notifyResult(false, -1, "resultModel == null");
                return;
            }

            NvwaUserJsonHelper.parseData(resultModel, rsp.getRawResult());

            //开始获取用户信息
            UserManager.getInstance(owner.modelClass).setModel(resultModel);
            // The client never receives this login reply as its success result; success is
            // reported only when this fetch answers, through QqUserModelListener.
            UserManager.getInstance(owner.modelClass).fetchUserModel(UserManager.getInstance(owner.modelClass).getUid(), new QqUserModelListener(this));
            // Started right after the fetch is requested and not awaited; its results do not reach
            // the client, since UserInfoUiListener ignores them.
            new UserInfoFetcher(owner.tencent).load();
        } else {
            owner.notifyResult(false, rsp.getErrorCode(), rsp.getErrorMessage());
        }
    }
}
