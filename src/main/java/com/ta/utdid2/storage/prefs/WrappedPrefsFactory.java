/*
 * Maps a store name to a file of exactly that name under a fixed directory and opens a
 * WrappedPrefs on it.
 */
package com.ta.utdid2.storage.prefs;

import java.io.File;

/**
 * Opens WrappedPrefs stores as files in one directory.
 */
public class WrappedPrefsFactory {
    private final File dir;

    public WrappedPrefsFactory(String absDir) {
        this.dir = new File(absDir);
    }

    // mode is kept for the callers' Context-style signature; the file is the app's own
    public WrappedPrefs open(String name, int mode) {
        // Each call reads the file again and returns a separate instance, so two opens of the same
        // name do not share unsaved changes.
        return new WrappedPrefs(new File(dir, name));
    }
}
