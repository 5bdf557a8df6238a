/*
 * Being a HashMap, it keeps every profile field Gson reads, known or not, and toJson writes the
 * whole map back.
 */
package com.obronix.common.user;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;

/**
 * The user's profile object as the server sends it, every field kept.
 */
public class NvwaUserProfile extends HashMap<String, Object> {

    public String toJson() {
        return NwGson.get().toJson(this);
    }
}
