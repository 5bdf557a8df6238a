/*
 * Maps bind_info to bindInfo, the same BindInfo array that NvwaUserModel carries.
 */
package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of a bind or rebind reply.
 */
public class PhoneBindInfoModel {
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;
}
