/*
 * Gson model of the session check; success is judged from BaseModel's dm_error.
 */
package com.obronix.common.user.api;

import com.wellara.core.network.model.BaseModel;

/**
 * The whole session-check reply; data.sid is the session to use from now on.
 */
public class SessionCheckRespondModel extends BaseModel {
    public Data data;

    public boolean isSuccess() {
        // Only code 0 counts as success; any other value is a failure.
        return dm_error == 0;
    }

    public static class Data {
        public String sid;
    }
}
