/*
 * Checks the start that AppTestRunner performs. The registered lifecycle callbacks must come
 * sorted by descending priority, and the component framework must hold every listed service.
 * AtomSdk must carry the default licence code, and MainActivity's Flutter engine must have
 * UserPlugin registered.
 */
package com.wellara.webuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.lifecycle.LifecycleCallback;

import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.user.api.UserService;
import com.quavatro.ingkee.atom.AtomSdk;
import com.wellara.core.framework.ComponentFramework;
import com.wellara.core.framework.LifecycleRegistry;

import nvwa.flutter.user.UserPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void theFrameworkStartsTheComponentsAndTheActivityItsPlugins() {
        List<LifecycleCallback> callbacks = LifecycleRegistry.getInstance().getCallbacks();
        // Compares each neighbouring pair, so equal priorities pass and only a higher one after a
        // lower one fails; with zero or one callback nothing is checked.
        for (int i = 1; i < callbacks.size(); i++) {
            assertEquals(true, callbacks.get(i - 1).getPriority() >= callbacks.get(i).getPriority());
        }
        ComponentFramework services = ComponentFramework.getInstance();
        for (Class<?> type : new Class<?>[]{ChannelConfigService.class, NvwaNetworkService.class,
                ServiceInfoService.class, PickleService.class, UserService.class}) {
            // The class name is the failure message, so a failure names the missing service.
            assertNotNull(type.getName(), services.getService(type));
        }
        // ChannelConfigComponent's beforeAppCreate hands the APK's channel codes to AtomSdk.
        assertEquals("3000000000000000", AtomSdk.getInstance().getDeviceInfo().getLc());

        // Building Dart creates and sets up MainActivity, whose engine is then asked for the
        // plugin.
        Dart dart = new Dart();
        assertNotNull(dart.activity.getFlutterEngine().getPlugins().get(UserPlugin.class));
    }
}
