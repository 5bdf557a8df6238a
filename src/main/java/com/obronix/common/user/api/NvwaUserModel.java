/*
 * Gson model of the user. P lets an app use its own profile subclass, and the annotation maps
 * bind_info to bindInfo.
 */
package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.user.NvwaUserProfile;

import java.util.Map;

/**
 * The logged-in user as the server sends it ({uid, sid, profile, audit, bind_info}) and as the
 * login cache keeps it.
 */
public class NvwaUserModel<P extends NvwaUserProfile> {
    public long uid;
    public String sid;
    public P profile;
    public Map<String, Object> audit;
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;
}
