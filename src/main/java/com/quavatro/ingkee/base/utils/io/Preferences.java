/*
 * Lazily opens one SharedPreferences file, found through the framework's current Application, and
 * hands out StringStore handles, each bound to one key. A handle holds only its key and default,
 * so several handles can point at the same key and all see the same value. The file is opened only
 * when a handle is first read or written.
 */
package com.quavatro.ingkee.base.utils.io;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed entries of the app's shared preferences file "ik_preferences".
 */
public final class Preferences {

    /**
     * volatile for the double-checked open below, so other threads see the fully built reference.
     */
    private static volatile SharedPreferences preferences;

    private Preferences() {
    }

    public static StringStore stringStore(String key, String defaultValue) {
        return new StringStore(key, defaultValue);
    }

    /**
     * Opened on first use from the current Application (found through ActivityThread).
     */
    static SharedPreferences preferences() {
        if (preferences == null) {
            synchronized (Preferences.class) {
                if (preferences == null) {
                    // Throws IllegalStateException from currentApplication when the reflective
                    // call fails; a null Application ends in a NullPointerException here instead.
                    preferences = currentApplication().getSharedPreferences("ik_preferences", Context.MODE_PRIVATE);
                }
            }
        }
        return preferences;
    }

    public static Application currentApplication() {
        try {
            // Reflection on the framework class lets this work with no Context passed in.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /**
     * One string value; get returns the default until set is called, and again after clear.
     */
    public static final class StringStore {
        private final String key;
        private final String defaultValue;

        StringStore(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String get() {
            // A missing key yields the default.
            return preferences().getString(key, defaultValue);
        }

        public void set(String value) {
            // apply() updates memory at once and writes the file in the background, so a following
            // get sees the new value; set(null) removes the entry, as clear does.
            preferences().edit().putString(key, value).apply();
        }

        public void clear() {
            preferences().edit().remove(key).apply();
        }
    }
}
