/*
 * Element type of the bind_info arrays in NvwaUserModel and PhoneBindInfoModel.
 */
package com.obronix.common.user.api;

/**
 * One account bound to the user: plat "phone" or "weixin", and its id there.
 */
public class BindInfo {
    public String plat;
    public String unionid;
}
