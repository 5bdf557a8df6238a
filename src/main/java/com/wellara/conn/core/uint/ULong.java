/*
 * Wraps a user id; equals and hashCode compare the raw long.
 */
package com.wellara.conn.core.uint;

/**
 * The user id a connection logs in with.
 */
public final class ULong {
    public final long uid;

    private ULong(long uid) {
        this.uid = uid;
    }

    public static ULong of(long uid) {
        return new ULong(uid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ULong && ((ULong) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }

    @Override
    public String toString() {
        // Prints the long as unsigned, so uid -1 shows as 18446744073709551615.
        return Long.toUnsignedString(uid);
    }
}
