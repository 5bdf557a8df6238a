/*
 * Null-tolerant close helpers that swallow IOException; the two differ only in whether the failure
 * is printed.
 */
package com.quavatro.ingkee.base.utils.io;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Null is ignored, and so is any error while closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is caught; a RuntimeException from close still propagates.
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Same as closeQuietly, but a failure is printed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
