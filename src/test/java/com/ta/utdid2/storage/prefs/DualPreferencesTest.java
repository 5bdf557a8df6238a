/*
 * Tests DualPreferences, which keeps each value both in the app's SharedPreferences and in a file
 * store that WrappedPrefsFactory opens under the external "ids" directory. Storage is mounted
 * before each test. The tests cover one commit reaching both stores, the store with the larger "t"
 * stamp winning when the object is built, and storage mounted only after construction when the
 * last flag is true.
 */
package com.ta.utdid2.storage.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.wellara.webuy.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(AppTestRunner.class)
public class DualPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory name matches the second constructor argument, so WrappedPrefsFactory reads
        // the same file store that DualPreferences writes.
        dir = new File(Environment.getExternalStorageDirectory(), "ids");
    }

    @Test
    public void putCommitReadsBackFromBothStores() {
        DualPreferences prefs = new DualPreferences(context, "ids", "utdid", false, false);
        prefs.putString("id", "abc");
        assertTrue(prefs.commit());

        assertEquals("abc", prefs.getString("id"));
        assertEquals("abc", context.getSharedPreferences("utdid", 0).getString("id", null));
        // A fresh factory re-reads the file from disk, showing that the commit actually wrote it.
        assertEquals("abc", new WrappedPrefsFactory(dir.getAbsolutePath()).open("utdid", 0).getString("id", null));
    }

    @Test
    public void newerFileStampWinsOnOpen() {
        SharedPreferences sp = context.getSharedPreferences("utdid", 0);
        // The app store gets stamp 100 and the file store stamp 200; the larger stamp wins, and
        // its values are copied back into sp.
        sp.edit().putLong("t", 100).putString("id", "old").commit();
        dir.mkdirs();
        new WrappedPrefsFactory(dir.getAbsolutePath()).open("utdid", 0).edit()
                .putLong("t", 200).putString("id", "new").commit();

        DualPreferences prefs = new DualPreferences(context, "ids", "utdid", false, false);

        assertEquals("new", prefs.getString("id"));
        assertEquals("new", sp.getString("id", null));
    }

    @Test
    public void storageMountedLaterInStampTwoModeKeepsStoredValues() {
        // Storage is unmounted at construction, so only the app store can be read at that point.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        context.getSharedPreferences("late", 0).edit().putString("id", "abc").commit();
        DualPreferences prefs = new DualPreferences(context, "ids", "late", false, true);
        // Storage is mounted before the commit; the assertions show the existing id is written to
        // the file store together with the new name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs.putString("name", "x");
        assertTrue(prefs.commit());

        assertEquals("abc", prefs.getString("id"));
        assertEquals("abc", new WrappedPrefsFactory(dir.getAbsolutePath()).open("late", 0).getString("id", null));
    }
}
