/*
 * Tests the wtutils/device_info channel. Its answers come from ActivityManager memory info,
 * storage statistics for the external storage directory and TelephonyManager's SIM state. Each
 * value is set through Robolectric shadows before the call, so the expected replies are known
 * exactly.
 */
package b.p.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(AppTestRunner.class)
public class DeviceInfoPluginTest {

    private static final String CHANNEL = "wtutils/device_info";

    @Test
    public void answersFromTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_500_000_000L;
        // Total and available memory are shadowed, so getMemTotal and getMemUnused must return
        // these exact longs.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Registers 1000 total blocks, 400 free and 300 available. The expected sizes multiply by
        // ShadowStatFs's 4096-byte block size, so getStorageTotal is 4,096,000 and
        // getStorageUnused is 1,228,800, counting the available 300 blocks, not the free 400.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);

        Dart dart = new Dart();
        assertEquals(true, dart.call(CHANNEL, "hasSIMCard", null).value);
        assertEquals(4_000_000_000L, dart.call(CHANNEL, "getMemTotal", null).value);
        assertEquals(1_500_000_000L, dart.call(CHANNEL, "getMemUnused", null).value);
        assertEquals(1000L * 4096, dart.call(CHANNEL, "getStorageTotal", null).value);
        assertEquals(300L * 4096, dart.call(CHANNEL, "getStorageUnused", null).value);
        // Methods the handler does not know answer notImplemented rather than an error.
        assertEquals("notImplemented", dart.call(CHANNEL, "getBattery", null).kind);
    }

    @Test
    public void noSimOnlyWhenAbsentOrUnknown() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        Dart dart = new Dart();
        // Absent and unknown states count as no SIM.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(false, dart.call(CHANNEL, "hasSIMCard", null).value);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_UNKNOWN);
        assertEquals(false, dart.call(CHANNEL, "hasSIMCard", null).value);
        // A locked SIM in the PIN_REQUIRED state still counts as present.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertEquals(true, dart.call(CHANNEL, "hasSIMCard", null).value);
    }
}
