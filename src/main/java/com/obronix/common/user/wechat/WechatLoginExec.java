/*
 * Login executor bound to a model type that forwards login, bind and release to the shared
 * WechatLoginManager; release drops the manager's WeChat API, so the next config check creates a
 * new one.
 */
package com.obronix.common.user.wechat;

import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;

public class WechatLoginExec<T extends NvwaUserModel> extends BaseLoginExec {
    private Class<T> modelClass;

    public WechatLoginExec(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    public void login(WechatLoginClientListener listener) {
        WechatLoginManager.getInstance().login(listener);
    }

    /**
     * Calls the manager's login, so a bind starts the same WeChat authorization request as a
     * login.
     */
    public void bind(WechatBindClientListener listener) {
        WechatLoginManager.getInstance().login(listener);
    }

    @Override
    public void release() {
        WechatLoginManager.getInstance().detachApi();
    }
}
