/*
 * Stateless alias: getInstance always returns NwGson's single instance, so both names share one
 * Gson.
 */
package com.obronix.common.baselibcomponent.utils;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/**
 * The shared Gson of {@link NwGson}, under the name some callers use.
 */
public final class GsonManager {

    private GsonManager() {
    }

    public static Gson getInstance() {
        return NwGson.get();
    }
}
