/*
 * Thin wrapper over android.util.Base64 that fixes the flag to NO_WRAP for every caller.
 */
package com.quavatro.ingkee.base.utils.encode;

import android.util.Base64;

public final class ByteEncoder {

    private ByteEncoder() {
    }

    /**
     * Base64 on one line, without a trailing newline.
     */
    public static String encodeToString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
