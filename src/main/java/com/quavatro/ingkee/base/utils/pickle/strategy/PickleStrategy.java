/*
 * Base class whose three hooks default to no-ops: no opinion on the file, and bytes passed through
 * unchanged. Subclasses override only what they change, so naming and encoding can live in
 * separate strategies.
 */
package com.quavatro.ingkee.base.utils.pickle.strategy;

import java.io.File;
import java.security.GeneralSecurityException;

/**
 * One step of a Pickle: where the file of a key lies, or how its bytes are turned on the way to
 * the file. Each hook leaves things as they are unless a strategy overrides it.
 */
public abstract class PickleStrategy {

    /**
     * The file of key, or null to leave it to the other strategies.
     */
    public File fileOf(String key) {
        return null;
    }

    public byte[] encode(byte[] data) throws GeneralSecurityException {
        return data;
    }

    public byte[] decode(byte[] data) throws GeneralSecurityException {
        return data;
    }
}
