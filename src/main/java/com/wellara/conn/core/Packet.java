/*
 * A mutable holder passed along the Netty pipeline. Decoders fill it field by field, and handlers
 * rewrite payload, encrypt and body in place, so a single instance travels through every stage.
 */
package com.wellara.conn.core;

import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.uint.UInt16;

/**
 * One frame of the long connection. Wire layout (big-endian), after a UInt frame length that
 * counts the bytes that follow it:
 * magic UInt16, version UInt16, cmd UInt16, seq UInt, appInfo UInt, reserved UInt,
 * resCode UInt16, clientType UInt16, encrypt byte, header length UInt16 + header (UTF-8 JSON),
 * payload length UInt + payload.
 * Outbound, payload is the body's UTF-8 bytes unless set; inbound, body is the decrypted payload
 * as text.
 */
public class Packet {
    /**
     * Every inbound frame must start with this value; BodyDecoder rejects any other as corrupt.
     */
    public static final UInt16 MAGIC = UInt16.of(0x1C2B);
    public static final UInt16 CLIENT_TYPE = UInt16.of(2);
    public static final byte PLAIN = 0;
    public static final byte ENCRYPTED = 1;

    /**
     * These defaults let an outbound packet leave magic, clientType and encrypt unset. Numeric
     * fields left null are written as 0 by PacketEncoder.
     */
    public UInt16 magic = MAGIC;
    public UInt16 version;
    public UInt16 cmd;
    public UInt seq;
    public UInt appInfo;
    public UInt reserved;
    public UInt16 resCode;
    public UInt16 clientType = CLIENT_TYPE;
    public byte encrypt = PLAIN;
    public String header;
    /**
     * The bytes actually sent or received. When encrypt is ENCRYPTED, they begin with the 16-byte
     * IV.
     */
    public byte[] payload;
    public String body;

    @Override
    public String toString() {
        return "Packet{cmd=" + cmd + ", version=" + version + ", seq=" + seq + ", resCode=" + resCode
                + ", header=" + header + ", body=" + body + "}";
    }
}
