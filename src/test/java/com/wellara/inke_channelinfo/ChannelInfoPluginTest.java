/*
 * Builds a throwaway installed APK whose extra entry names carry semicolon-separated codes, points
 * the application at it, and checks what the inke_channelinfo channel answers through a Dart side.
 * A first channel_ entry with three fields supplies the ad code, channel code and licence id in
 * that order. An entry with only two fields makes all three answers fall back to fixed defaults.
 */
package com.wellara.inke_channelinfo;

import static org.junit.Assert.assertEquals;

import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Dart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(AppTestRunner.class)
public class ChannelInfoPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The installed APK (the device's part): a zip with these entries. */
    private void installApk(String... entries) throws Exception {
        // TemporaryFolder gives each test a fresh folder, so the fixed name does not clash between
        // tests.
        File apk = folder.newFile("base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Every archive starts with a classes.dex entry; the channel entries follow it.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
            }
        }
        // Both tests install the zip before creating their Dart, so the plugin's reads see this
        // path.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void readsTheCodesFromTheApkEntry() throws Exception {
        // The expected values all come from the first channel_ entry, so the second entry is never
        // used.
        installApk("META-INF/channel_AD7;CH9;2000000000000001", "META-INF/channel_X;Y;Z");
        Dart dart = new Dart();
        assertEquals("2000000000000001", dart.call("inke_channelinfo", "getLicenceId", null).value);
        assertEquals("AD7", dart.call("inke_channelinfo", "getAdCode", null).value);
        assertEquals("CH9", dart.call("inke_channelinfo", "getChannelCode", null).value);
    }

    @Test
    public void defaultsWithoutAnEntryOrWithAShortOne() throws Exception {
        installApk("META-INF/channel_AD7;CH9");
        Dart dart = new Dart();
        assertEquals("3000000000000000", dart.call("inke_channelinfo", "getLicenceId", null).value);
        assertEquals("GF10000", dart.call("inke_channelinfo", "getAdCode", null).value);
        assertEquals("GF10000", dart.call("inke_channelinfo", "getChannelCode", null).value);
    }
}
