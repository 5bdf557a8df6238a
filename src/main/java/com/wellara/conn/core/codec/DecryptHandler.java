/*
 * An inbound stage that asks the key function for a key only when a frame is marked encrypted. It
 * then replaces the payload with the plaintext, marks the packet plain and sets body as UTF-8
 * text. Plain frames only get their body set. Once the connection is shut down, packets are
 * dropped with no output.
 */
package com.wellara.conn.core.codec;

import app.connection2.Connection;

import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.Packet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an encrypted payload with the key the key function gives, and sets the body text.
 */
public class DecryptHandler extends MessageToMessageDecoder<Packet> {
    private final Connection connection;
    private final Function<Packet, byte[]> keyFunction;

    public DecryptHandler(Connection connection, Function<Packet, byte[]> keyFunction) {
        this.connection = connection;
        this.keyFunction = keyFunction;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, Packet packet, List<Object> out) throws Exception {
        if (connection.isShutdown()) return;
        if (packet.encrypt == Packet.ENCRYPTED) {
            byte[] key = keyFunction.apply(packet);
            // A null key throws instead of passing ciphertext on as text; the decoder wraps the
            // exception and sends it to the pipeline's exceptionCaught.
            if (key == null) {
                throw new InkeConnException("encrypted frame before the handshake, cmd " + packet.cmd);
            }
            packet.payload = decrypt(key, packet.payload);
            packet.encrypt = Packet.PLAIN;
        }
        packet.body = new String(packet.payload, StandardCharsets.UTF_8);
        out.add(packet);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        // The first 16 bytes are the IV that EncryptHandler.encrypt puts in front, and shorter
        // data cannot hold one. For example, 48 bytes give a 16-byte IV and 32 bytes of
        // ciphertext.
        if (data.length < 16) throw new GeneralSecurityException("no iv");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key must be 16, 24 or 32 bytes long, otherwise init throws InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
