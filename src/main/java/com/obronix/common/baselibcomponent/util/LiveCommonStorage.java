/*
 * Stateless pass-through: every getAppKey call reads NetworkCommonStorage again instead of caching
 * the key.
 */
package com.obronix.common.baselibcomponent.util;

import com.obronix.common.network.api.NetworkCommonStorage;

/**
 * The app key kept by {@link NetworkCommonStorage}, under the name some callers use.
 */
public final class LiveCommonStorage {

    private LiveCommonStorage() {
    }

    public static String getAppKey() {
        return NetworkCommonStorage.getAppKey();
    }
}
