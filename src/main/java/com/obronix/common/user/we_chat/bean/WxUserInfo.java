package com.obronix.common.user.we_chat.bean;

/**
 * The WeChat user's info (a field type of WechatLoginManager).
 */
public class WxUserInfo {
}
