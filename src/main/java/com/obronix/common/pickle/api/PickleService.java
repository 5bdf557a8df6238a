/*
 * Key-based store: serialize writes value under key, deserialize reads it back as classOfT, and
 * clear removes that key's entry.
 */
package com.obronix.common.pickle.api;

/**
 * Encrypted local storage of objects, one file per key.
 */
public interface PickleService {

    /**
     * The object stored under key, or null when there is none or it can't be read.
     */
    Object deserialize(String key, Class<?> classOfT);

    void serialize(String key, Object value);

    void clear(String key);
}
