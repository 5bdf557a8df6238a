/*
 * Version numbers that frames carry, as UInt16 values.
 */
package com.wellara.conn.core.protocol;

import com.wellara.conn.core.uint.UInt16;

public final class ProtocolVersions {
    public static final UInt16 DEFAULT = UInt16.of(1);
    /** A push of this version holds its needack items until the client's PUSH_ACK is answered. */
    public static final UInt16 WITH_ACK = UInt16.of(2);

    private ProtocolVersions() {
    }
}
