/*
 * Opens the preferences lazily through a memoized supplier: the file is opened on the first
 * INSTANCE.get(), and every later call returns the same KVStore. The Application is found through
 * Preferences.currentApplication, so no Context is passed in.
 */
package com.quavatro.ingkee.base.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.quavatro.ingkee.base.utils.io.Preferences;

/**
 * Key-value settings in the shared preferences file "kv_store", opened on first use.
 */
public final class KVStore {

    public static final Supplier<KVStore> INSTANCE = Suppliers.memoize(new Supplier<KVStore>() {
        @Override
        public KVStore get() {
            return new KVStore(Preferences.currentApplication().getSharedPreferences("kv_store", Context.MODE_PRIVATE));
        }
    });

    private final SharedPreferences preferences;

    private KVStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public int getInt(String key, int defaultValue) {
        // A missing key returns defaultValue; a key stored with a non-int type throws
        // ClassCastException.
        return preferences.getInt(key, defaultValue);
    }
}
