package com.obronix.common.user.api.login;

/**
 * The bind starts the same WeChat auth as the login, so it takes the same listener.
 */
public interface WechatBindClientListener extends WechatLoginClientListener {
}
