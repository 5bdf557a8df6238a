/*
 * Turns any text into a fixed-length hex MD5 key for naming cache entries.
 */
package com.quavatro.ingkee.network.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CacheKeyUtils {

    private CacheKeyUtils() {
    }

    /**
     * The MD5 of the text as 32 hex digits, usable as a file name.
     */
    public static String toCacheKey(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask gives an int from 0 to 255, so a byte of -1 prints as ff, and %02x pads
                // 0x0a to 0a; the key is therefore always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is not expected; it is rethrown
            // unchecked so that callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
