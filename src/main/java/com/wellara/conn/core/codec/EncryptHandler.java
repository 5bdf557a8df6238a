/*
 * An outbound stage that prepares a Packet for encoding. It fills the payload from body when none
 * is set. When the key function yields a key and the packet is still plain, it replaces the
 * payload with IV plus ciphertext and marks it encrypted. Other messages, and all messages once
 * the connection is shut down, pass through unchanged.
 */
package com.wellara.conn.core.codec;

import app.connection2.Connection;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the payload (AES/CBC, random IV in front) with the key the key function gives for the
 * packet; no key leaves it plain.
 */
public class EncryptHandler extends ChannelOutboundHandlerAdapter {
    /**
     * One shared generator serves every IV; SecureRandom can be used from several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Connection connection;
    private final Function<Packet, byte[]> keyFunction;

    public EncryptHandler(Connection connection, Function<Packet, byte[]> keyFunction) {
        this.connection = connection;
        this.keyFunction = keyFunction;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet && !connection.isShutdown()) {
            Packet packet = (Packet) msg;
            byte[] key = keyFunction.apply(packet);
            if (packet.payload == null) {
                packet.payload = ConnUtils.toBytes(packet.body);
            }
            // The PLAIN check keeps a packet from being encrypted twice if the same object is
            // written again.
            if (key != null && packet.encrypt == Packet.PLAIN) {
                packet.payload = encrypt(key, packet.payload);
                packet.encrypt = Packet.ENCRYPTED;
            }
        }
        super.write(ctx, msg, promise);
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A fresh random IV for each packet, so equal payloads produce different ciphertext.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(data);
        // The output is the IV followed by the ciphertext, the layout DecryptHandler.decrypt
        // reads. For example, 20 plaintext bytes pad to 32, giving 48 bytes in all.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }
}
