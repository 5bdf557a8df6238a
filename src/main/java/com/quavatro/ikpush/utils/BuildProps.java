/*
 * Copies the device's manufacturer and display build string into a small two-field holder; each
 * call builds a new RomInfo, so callers may change it freely.
 */
package com.quavatro.ikpush.utils;

import android.os.Build;

public final class BuildProps {

    private BuildProps() {
    }

    /**
     * The device's ROM, sent as JSON.
     */
    public static RomInfo getRomInfo() {
        RomInfo info = new RomInfo();
        info.name = Build.MANUFACTURER;
        info.version = Build.DISPLAY;
        return info;
    }

    public static class RomInfo {
        public String name;
        public String version;
    }
}
