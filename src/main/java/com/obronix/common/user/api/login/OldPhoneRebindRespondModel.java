/*
 * Gson model: data and seq_id stay null when the reply lacks them, and seq_id keeps its wire name.
 */
package com.obronix.common.user.api.login;

/**
 * The whole reply of the old-phone check; data.seq_id goes with the new-phone code request.
 */
public class OldPhoneRebindRespondModel {
    public Data data;

    public static class Data {
        public String seq_id;
    }
}
