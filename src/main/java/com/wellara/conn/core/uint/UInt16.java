/*
 * Stores the value in an int masked to 16 bits; commands, result codes and versions use it.
 */
package com.wellara.conn.core.uint;

import io.netty.buffer.ByteBuf;

/**
 * Unsigned 16-bit value, written big-endian in two bytes.
 */
public final class UInt16 {
    private final int value;

    private UInt16(int value) {
        // of(0x10001) gives 1 and of(-1) gives 65535, so out-of-range codes wrap instead of
        // failing.
        this.value = value & 0xFFFF;
    }

    public static UInt16 of(int value) {
        return new UInt16(value);
    }

    public static UInt16 readFrom(ByteBuf buf) {
        return new UInt16(buf.readUnsignedShort());
    }

    public int intValue() {
        return value;
    }

    public void writeTo(ByteBuf buf) {
        // writeShort writes the low 16 bits, which match the masked value.
        buf.writeShort(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UInt16 && ((UInt16) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
