/*
 * Tests the wtrouter channel. canOpenApp and openApp take a JSON string whose url is an intent:
 * URI, and openApp starts the activity only when that intent resolves.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Dart;
import com.wellara.webuy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WtRouterPluginTest {

    /**
     * APP names this app's MainActivity component, so it resolves; NONE names an action that no
     * activity handles.
     */
    private static final String APP = "{\"url\":\"intent:#Intent;component=com.wellara.webuy/.MainActivity;end\"}";
    private static final String NONE = "{\"url\":\"intent:#Intent;action=com.wellara.NOTHING;end\"}";

    @Test
    public void opensOnlyWhatResolves() {
        Dart dart = new Dart();
        assertEquals(true, dart.call("wtrouter", "canOpenApp", APP).value);
        assertEquals(false, dart.call("wtrouter", "canOpenApp", NONE).value);
        // A check starts nothing, whatever it answers.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(false, dart.call("wtrouter", "openApp", NONE).value);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(true, dart.call("wtrouter", "openApp", APP).value);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK must be set, since Android requires it when an activity is
        // started from a non-activity context such as the application.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void badArgumentsAnswerFalse() {
        Dart dart = new Dart();
        // Unparseable JSON and a null argument both answer false rather than an error.
        assertEquals(false, dart.call("wtrouter", "canOpenApp", "not json").value);
        assertEquals(false, dart.call("wtrouter", "openApp", null).value);
    }
}
