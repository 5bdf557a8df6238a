/*
 * WechatBindClientListener extends this, so start-up failures of both bind and login arrive
 * through this one callback.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * Only failures to start the WeChat auth arrive here; the auth code comes back through WeChat.
 */
public interface WechatLoginClientListener {
    void onError(NvwaError error);
}
