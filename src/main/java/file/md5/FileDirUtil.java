/*
 * Supplies a cache directory path for the log uploader.
 */
package file.md5;

import android.content.Context;

import java.io.File;

/**
 * Directories of the log uploader.
 */
public class FileDirUtil {

    /** Where log zips are made: the cache dir's "log_zip", created if missing (outside the log paths). */
    public static String getLogZipDir(Context context) {
        File dir = new File(context.getCacheDir(), "log_zip");
        // mkdirs also returns false when the directory already exists; the path is returned either
        // way.
        dir.mkdirs();
        return dir.getPath();
    }
}
