/*
 * Stores the value in a long masked to 32 bits, so equality, hashing and text all use the unsigned
 * value.
 */
package com.wellara.conn.core.uint;

import io.netty.buffer.ByteBuf;

/**
 * Unsigned 32-bit value (app id, sequence number), written big-endian in four bytes.
 */
public final class UInt {
    private final long value;

    private UInt(long value) {
        // The mask wraps any input: of(-1) gives 4294967295, and of(4294967296L) gives 0.
        this.value = value & 0xFFFFFFFFL;
    }

    public static UInt of(long value) {
        return new UInt(value);
    }

    public static UInt readFrom(ByteBuf buf) {
        return new UInt(buf.readUnsignedInt());
    }

    public long longValue() {
        return value;
    }

    public void writeTo(ByteBuf buf) {
        // The cast keeps the low 32 bits, and writeInt writes them out unchanged.
        buf.writeInt((int) value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UInt && ((UInt) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
