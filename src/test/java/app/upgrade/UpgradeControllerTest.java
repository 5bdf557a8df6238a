/*
 * Tests checkUpgrade on the inke_upgrade channel against upgrades offered through
 * Beta.offerUpgrade. The reply is null when nothing is offered, otherwise a map with versionCode
 * and versionName. The manual flag decides whether the last upgrade seen is remembered.
 */
package app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Dart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class UpgradeControllerTest {

    @After
    public void offerNone() {
        // Clears the offer after each test, so an upgrade set through Beta's static call cannot
        // carry into the next test.
        Beta.offerUpgrade(null);
    }

    @Test
    public void checkWithoutUpgradeRepliesNone() {
        Dart.Reply reply = new Dart().call("inke_upgrade", "checkUpgrade", Collections.singletonMap("manual", true));
        assertEquals("success", reply.kind);
        assertNull(reply.value);
    }

    @Test
    public void checkRepliesTheOfferedUpgrade() {
        Dart dart = new Dart();
        Beta.offerUpgrade(info(12, "1.2.0"));

        Map<?, ?> reply = (Map<?, ?>) dart.call("inke_upgrade", "checkUpgrade", Collections.singletonMap("manual", false)).value;
        assertEquals(12, reply.get("versionCode"));
        assertEquals("1.2.0", reply.get("versionName"));
    }

    @Test
    public void manualCheckKeepsTheLastUpgradeAutomaticDoesNot() {
        Dart dart = new Dart();
        Beta.offerUpgrade(info(12, "1.2.0"));
        // A manual check sees the 1.2.0 offer, which is then withdrawn.
        dart.call("inke_upgrade", "checkUpgrade", Collections.singletonMap("manual", true));
        Beta.offerUpgrade(null);

        // The second manual check still returns the kept 1.2.0 upgrade, while the automatic check
        // after it reflects the current offer, which is none.
        Map<?, ?> manual = (Map<?, ?>) dart.call("inke_upgrade", "checkUpgrade", Collections.singletonMap("manual", true)).value;
        assertEquals("1.2.0", manual.get("versionName"));
        assertNull(dart.call("inke_upgrade", "checkUpgrade", Collections.singletonMap("manual", false)).value);
    }

    /**
     * Fills only the two fields that the reply map is checked for.
     */
    private static UpgradeInfo info(int versionCode, String versionName) {
        UpgradeInfo info = new UpgradeInfo();
        info.versionCode = versionCode;
        info.versionName = versionName;
        return info;
    }
}
