/*
 * Result codes of answers; ConnUtils.isSuccess compares an answer's resCode with SUCCESS.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt16;

public final class ResCode {
    public static final UInt16 SUCCESS = UInt16.of(0);

    private ResCode() {
    }
}
