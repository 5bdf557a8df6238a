/*
 * Returns a File named by a random UUID inside the app cache directory, without creating the file
 * itself.
 */
package b.e.a.cache

import android.content.Context

import java.io.File
import java.util.UUID

/**
 * Utilities for managing temporary files.
 */
object TempFiles {
    fun createTempFile(context: Context): File {
        return File(context.cacheDir, UUID.randomUUID().toString())
    }
}
