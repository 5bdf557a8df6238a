/*
 * Checks that the channel component reads its codes from the name of a marker entry inside the
 * installed APK zip. It also checks that the component publishes those codes through
 * ChannelConfigService and into AtomSdk's device info, and that fixed defaults apply when no such
 * entry exists. Each test builds a zip in a temporary folder, points the application's sourceDir
 * at it and reruns beforeAppCreate. It then fetches the service from ComponentFramework, so what
 * it sees is whatever that last start produced.
 */
package com.obronix.common.channelconfig;

import static org.junit.Assert.assertEquals;

import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.quavatro.ingkee.atom.AtomSdk;
import com.wellara.core.framework.ComponentFramework;
import com.wellara.webuy.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The component reads the APK at the app's start, before a test can install one, so each test
 * installs its APK and then runs the component's start again, as AppFramework runs it.
 */
@RunWith(AppTestRunner.class)
public class ChannelConfigServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheCodesFromTheApkEntryAndHandsThemToAtomSdk() throws Exception {
        // The entry name carries three fields, separated by semicolons, after the channel_ prefix.
        // The assertions show the first is the ad trace code, the second the channel code and the
        // third the licence id.
        ChannelConfigService config = startWithApk("META-INF/channel_AD7;CH9;2000000000000001");

        assertEquals("AD7", config.getAdTraceCode());
        assertEquals("CH9", config.getChannelCode());
        assertEquals("2000000000000001", config.getLicenceId());
        assertEquals("2000000000000001", AtomSdk.getInstance().getDeviceInfo().getLc());
        assertEquals("CH9", AtomSdk.getInstance().getDeviceInfo().getCc());
        // The manifest's CLIENT_VERSION.
        assertEquals("1.0.0", config.getClientVersion());
        assertEquals("1.0.0", AtomSdk.getInstance().getDeviceInfo().getCv());
    }

    @Test
    public void fallsBackWithoutAnEntry() throws Exception {
        // With no entries only classes.dex is in the zip, so every value falls back to its
        // default, and ad trace and channel share the same code.
        ChannelConfigService config = startWithApk();

        assertEquals("GF10000", config.getAdTraceCode());
        assertEquals("GF10000", config.getChannelCode());
        assertEquals("3000000000000000", config.getLicenceId());
        assertEquals("3000000000000000", AtomSdk.getInstance().getDeviceInfo().getLc());
    }

    /** Installs an APK (a zip) with these entries, then starts the component. */
    private ChannelConfigService startWithApk(String... entries) throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so startWithApk can run only
        // once per test; each test gets a fresh folder.
        File apk = folder.newFile("base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Entries are written empty because the component only looks at their names; each
            // putNextEntry closes the previous entry.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
            }
        }
        // sourceDir has to be set before beforeAppCreate runs, or the component would open the
        // application's original path instead of this zip.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        new ChannelConfigComponent().beforeAppCreate(RuntimeEnvironment.getApplication());
        // The service is looked up after the restart, so it reflects the values just read from
        // this zip.
        return ComponentFramework.getInstance().getService(ChannelConfigService.class);
    }
}
