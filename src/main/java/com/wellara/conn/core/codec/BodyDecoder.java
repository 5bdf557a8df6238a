/*
 * An inbound stage that receives one frame with its length prefix already stripped and reads the
 * fixed fields, in wire order, into a Packet. The payload is passed on untouched for the
 * decrypting stage. When a header mentions gid, it is parsed as JSON, and the packet is kept only
 * if the connection accepts that group.
 */
package com.wellara.conn.core.codec;

import app.connection2.Connection;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

/**
 * Turns a frame into a Packet. A frame whose header names another group ("gid") than the
 * connection's is dropped.
 */
public class BodyDecoder extends MessageToMessageDecoder<ByteBuf> {
    private final Connection connection;

    public BodyDecoder(Connection connection) {
        this.connection = connection;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf frame, List<Object> out) throws Exception {
        Packet packet = parse(frame);
        // contains("gid") is a cheap text test that spares a JSON parse for most headers. A header
        // that mentions gid but is not valid JSON makes the JSONObject constructor throw, which
        // fails the decode.
        if (packet.header != null && packet.header.contains("gid")
                && !connection.isSameGroup(new JSONObject(packet.header))) {
            ConnLog.info("BodyDecoder", "drop a frame of another group: " + packet.header);
            return;
        }
        out.add(packet);
    }

    /** Reads the fields after the frame length; the payload stays as it came (maybe encrypted). */
    public static Packet parse(ByteBuf frame) throws CorruptedFrameException {
        Packet packet = new Packet();
        packet.magic = UInt16.readFrom(frame);
        // Checked before anything else, so a stream that has fallen out of step fails on its first
        // frame instead of yielding garbage fields.
        if (!Packet.MAGIC.equals(packet.magic)) {
            throw new CorruptedFrameException("bad magic " + packet.magic);
        }
        packet.version = UInt16.readFrom(frame);
        packet.cmd = UInt16.readFrom(frame);
        packet.seq = UInt.readFrom(frame);
        packet.appInfo = UInt.readFrom(frame);
        packet.reserved = UInt.readFrom(frame);
        packet.resCode = UInt16.readFrom(frame);
        packet.clientType = UInt16.readFrom(frame);
        packet.encrypt = frame.readByte();
        int headerLength = frame.readUnsignedShort();
        // A header length of 0 means no header. It is stored as null rather than an empty string,
        // which also skips the group check in decode.
        packet.header = headerLength == 0 ? null : frame.readCharSequence(headerLength, StandardCharsets.UTF_8).toString();
        long payloadLength = frame.readUnsignedInt();
        // The payload must fill exactly the rest of the frame. The fixed fields and the two length
        // fields take 29 bytes, so a 40-byte frame with a 3-byte header must declare a payload of
        // 40 - 29 - 3 = 8 bytes.
        if (payloadLength != frame.readableBytes()) {
            throw new CorruptedFrameException("payload length " + payloadLength + " != " + frame.readableBytes());
        }
        // The cast cannot overflow, because the length was just matched against readableBytes,
        // which is an int.
        packet.payload = new byte[(int) payloadLength];
        frame.readBytes(packet.payload);
        return packet;
    }
}
