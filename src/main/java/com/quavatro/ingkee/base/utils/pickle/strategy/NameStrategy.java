/*
 * Maps each key to a file under dir named by the 32-character lower-case hex MD5 of its UTF-8
 * bytes, so any key, even one with slashes, becomes a flat file name.
 */
package com.quavatro.ingkee.base.utils.pickle.strategy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps every key in one directory, in a file named by the key's MD5.
 */
public class NameStrategy extends PickleStrategy {
    private final String dir;

    public NameStrategy(String dir) {
        this.dir = dir;
    }

    @Override
    public File fileOf(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two digits and treats a negative byte as unsigned, e.g.
                // (byte) -1 becomes ff.
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
