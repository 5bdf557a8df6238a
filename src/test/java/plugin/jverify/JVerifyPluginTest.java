/*
 * Checks the jverify method channel on a Robolectric app: setup replies success and later sends
 * Dart a setup event, and preLogin replies with a map of code, message, operator and masked
 * number, built from the SIM data set on the shadow TelephonyManager.
 */
package plugin.jverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Dart;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class JVerifyPluginTest {

    @Test
    public void setupSendsTheInitOutcomeToDart() {
        Dart dart = new Dart();
        assertEquals("success", dart.call("jverify", "setup", null).kind);

        // The setup event comes after the reply, so the test polls dart.received for up to 1000;
        // each entry holds the channel at index 0 and the MethodCall at index 1.
        assertTrue(Dart.waitUntil(() -> dart.received.stream().anyMatch(r -> "jverify".equals(r[0])), 1000));
        MethodCall event = (MethodCall) dart.received.stream().filter(r -> "jverify".equals(r[0])).findFirst().get()[1];
        assertEquals("onReceiveSDKSetupCallBackEvent", event.method);
        assertEquals(8000, event.<Integer>argument("code").intValue());
        assertEquals("init success", event.argument("message"));
    }

    @Test
    public void preLoginRepliesTheMaskedNumberAndOperator() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // 13812345678 is masked to its first three and last four digits around ****, giving
        // 138****5678.
        shadowOf(tm).setLine1Number("13812345678");
        shadowOf(tm).setSimOperatorName("China Mobile");
        Dart dart = new Dart();
        dart.call("jverify", "setup", null);

        Map<?, ?> reply = (Map<?, ?>) dart.call("jverify", "preLogin", Collections.singletonMap("timeOut", 3000)).value;
        assertEquals(7000, reply.get("code"));
        assertEquals("138****5678", reply.get("securityNum"));
        assertEquals("China Mobile", reply.get("operator"));
    }

    @Test
    public void preLoginFailureCodeIsStillReplied() {
        Dart dart = new Dart();
        dart.call("jverify", "setup", null);

        // no number on the SIM
        Dart.Reply reply = dart.call("jverify", "preLogin", null);
        // A failed pre-login still answers as success, with the 7001 code and message inside the
        // reply map.
        assertEquals("success", reply.kind);
        Map<?, ?> map = (Map<?, ?>) reply.value;
        assertEquals(7001, map.get("code"));
        assertEquals("no phone number", map.get("message"));
        assertNull(map.get("securityNum"));
    }
}
