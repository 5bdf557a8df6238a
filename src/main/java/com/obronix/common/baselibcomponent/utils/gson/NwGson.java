/*
 * One default-configured Gson, created when the class loads and shared by every caller.
 */
package com.obronix.common.baselibcomponent.utils.gson;

import com.google.gson.Gson;

/**
 * The one shared Gson instance.
 */
public final class NwGson {
    private static final Gson GSON = new Gson();

    private NwGson() {
    }

    public static Gson get() {
        return GSON;
    }
}
