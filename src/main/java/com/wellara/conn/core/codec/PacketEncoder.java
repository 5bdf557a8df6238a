/*
 * Writes the fields in the order BodyDecoder reads them. A 4-byte placeholder is left for the
 * length and filled in once the frame is complete. Null numeric fields go out as 0, and a null
 * payload falls back to the bytes of body.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a Packet as one length-prefixed frame (layout in Packet).
 */
public class PacketEncoder extends MessageToByteEncoder<Packet> {

    @Override
    protected void encode(ChannelHandlerContext ctx, Packet packet, ByteBuf out) {
        byte[] header = ConnUtils.toBytes(packet.header);
        byte[] payload = packet.payload != null ? packet.payload : ConnUtils.toBytes(packet.body);
        // Keeping the index lets the length be patched after the variable-length parts are
        // written. The length counts only the bytes after the prefix: 29 fixed bytes, a 3-byte
        // header and an 8-byte payload give 40.
        int lengthIndex = out.writerIndex();
        out.writeInt(0);
        orZero(packet.magic).writeTo(out);
        orZero(packet.version).writeTo(out);
        orZero(packet.cmd).writeTo(out);
        orZero(packet.seq).writeTo(out);
        orZero(packet.appInfo).writeTo(out);
        orZero(packet.reserved).writeTo(out);
        orZero(packet.resCode).writeTo(out);
        orZero(packet.clientType).writeTo(out);
        out.writeByte(packet.encrypt);
        UInt16.of(header.length).writeTo(out);
        out.writeBytes(header);
        UInt.of(payload.length).writeTo(out);
        out.writeBytes(payload);
        out.setInt(lengthIndex, out.writerIndex() - lengthIndex - 4);
    }

    private static UInt16 orZero(UInt16 value) {
        return value != null ? value : UInt16.of(0);
    }

    private static UInt orZero(UInt value) {
        return value != null ? value : UInt.of(0);
    }
}
