/*
 * Tests the wakelock channel. setKeepScreenOn toggles FLAG_KEEP_SCREEN_ON on the attached
 * activity's window, and reportKeepScreenOn reads it back. keptOn reads the window flag directly,
 * so both the channel reply and the real window state are checked. Without an attached activity,
 * the plugin answers with the no_activity error.
 */
package c.wakelock;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Dart;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WakelockPluginTest {

    private static final java.util.Map<String, Object> ON = java.util.Collections.singletonMap("enable", true);
    private static final java.util.Map<String, Object> OFF = java.util.Collections.singletonMap("enable", false);

    private static boolean keptOn(Dart dart) {
        // Masks the window's flags with FLAG_KEEP_SCREEN_ON, so other flags set on the window do
        // not affect the result.
        return (dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void keepsTheActivityScreenOn() {
        Dart dart = new Dart();
        assertEquals(false, dart.call("wakelock", "reportKeepScreenOn", null).value);
        assertEquals("success", dart.call("wakelock", "setKeepScreenOn", ON).kind);
        assertEquals(true, dart.call("wakelock", "reportKeepScreenOn", null).value);
        assertEquals(true, keptOn(dart));
        // Enabling a second time leaves the flag set.
        dart.call("wakelock", "setKeepScreenOn", ON);
        assertEquals(true, keptOn(dart));
        dart.call("wakelock", "setKeepScreenOn", OFF);
        assertEquals(false, dart.call("wakelock", "reportKeepScreenOn", null).value);
        assertEquals(false, keptOn(dart));
    }

    @Test
    public void withoutAnActivityAnswersNoActivity() {
        // A bare engine with the plugins registered but no activity attached, unlike the one
        // dart.activity comes from.
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        DartSide side = engine.getDartExecutor().getDartSide();
        String[] code = new String[1];
        // Each result callback writes its outcome into the one-slot array: success and
        // notImplemented write their own names, and error writes its code.
        side.invokeMethod("wakelock", "setKeepScreenOn", ON, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                code[0] = "success";
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                code[0] = errorCode;
            }

            @Override
            public void notImplemented() {
                code[0] = "notImplemented";
            }
        });
        // The wait's result is not checked; on a timeout code[0] stays null and the assertion
        // below fails.
        Dart.waitUntil(() -> code[0] != null, 5000);
        assertEquals("no_activity", code[0]);
    }
}
