/*
 * Holds the immutable inputs of the login signature, together with a static signer that joins them
 * with colons and hashes the result.
 */
package com.wellara.conn.core.auth.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What the login signature covers.
 */
public class SignParams {
    public final long uid;
    public final long appId;
    public final long timestamp;
    public final String nonce;

    public SignParams(long uid, long appId, long timestamp, String nonce) {
        this.uid = uid;
        this.appId = appId;
        this.timestamp = timestamp;
        this.nonce = nonce;
    }

    /** The default signer: hex SHA-256 of "uid:appId:timestamp:nonce". */
    public static String sign(SignParams params) {
        // uid is printed unsigned, so a uid with the top bit set, such as -1L, appears as
        // 18446744073709551615, while appId and timestamp print signed. A null nonce is written as
        // the text null.
        String text = Long.toUnsignedString(params.uid) + ":" + params.appId + ":" + params.timestamp + ":" + params.nonce;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a byte argument, Java's %x prints the unsigned value, so -1 gives ff without
                // a mask; the result is always 64 hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
