/*
 * Keeps every entry in a map read once from the file at construction. Reads are served from that
 * map, and nothing reaches disk until commit rewrites the whole file. Changes made through a
 * WrappedEditor are buffered as puts, removes and a clear, applied to the map on the editor's
 * commit, and then written out.
 */
package com.ta.utdid2.storage.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A key/value store kept in one file (a serialized map, so value types survive), loaded on open.
 */
public class WrappedPrefs {
    private final File file;
    private final Map<String, Object> map = new HashMap<>();

    @SuppressWarnings("unchecked")
    WrappedPrefs(File file) {
        this.file = file;
        // A missing file means an empty store. A file that cannot be read, or does not hold a map,
        // is reported and the store starts empty, so the next commit overwrites it.
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // The cast is unchecked, so entries are not type-checked here. A value of an
                // unexpected type only shows up as the default returned by the getters.
                map.putAll((Map<String, Object>) in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getLong(String key, long defValue) {
        Object v = map.get(key);
        // A value stored under another type is not widened. For example, after putInt("a", 1),
        // getLong("a", 5) returns 5.
        return v instanceof Long ? (Long) v : defValue;
    }

    public String getString(String key, String defValue) {
        Object v = map.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    public Map<String, ?> getAll() {
        // Returns a copy, so changing the returned map does not change the store.
        return new HashMap<>(map);
    }

    public WrappedEditor edit() {
        return new WrappedEditor();
    }

    /** Writes the store to its file. */
    public boolean commit() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // A fresh HashMap is written, replacing the whole file. If the write fails, the map
            // keeps the changes while the file does not.
            out.writeObject(new HashMap<>(map));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Buffers changes until commit, as SharedPreferences.Editor does. */
    public class WrappedEditor {
        /**
         * Pending puts; a later put of the same key replaces an earlier one.
         */
        private final Map<String, Object> changes = new HashMap<>();
        /**
         * Keys to delete on commit. A put takes its key out of this set and a remove takes it out
         * of changes, so the last call for a key decides.
         */
        private final Set<String> removed = new HashSet<>();
        /**
         * Applied first at commit, so puts made on this editor survive the clear whether they came
         * before or after it.
         */
        private boolean clear = false;

        private WrappedEditor put(String key, Object value) {
            changes.put(key, value);
            removed.remove(key);
            return this;
        }

        public WrappedEditor putString(String key, String value) {
            return put(key, value);
        }

        public WrappedEditor putInt(String key, int value) {
            return put(key, value);
        }

        public WrappedEditor putLong(String key, long value) {
            return put(key, value);
        }

        public WrappedEditor putFloat(String key, float value) {
            return put(key, value);
        }

        public WrappedEditor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        public WrappedEditor remove(String key) {
            changes.remove(key);
            removed.add(key);
            return this;
        }

        public WrappedEditor clear() {
            clear = true;
            return this;
        }

        /**
         * The order is clear, then removes, then puts. For example, clear() then putInt("a", 1)
         * leaves only a, and remove("a") then putInt("a", 2) leaves a = 2. The buffers are emptied
         * even when the file write fails.
         */
        public boolean commit() {
            if (clear) {
                map.clear();
                clear = false;
            }
            map.keySet().removeAll(removed);
            map.putAll(changes);
            removed.clear();
            changes.clear();
            return WrappedPrefs.this.commit();
        }
    }
}
