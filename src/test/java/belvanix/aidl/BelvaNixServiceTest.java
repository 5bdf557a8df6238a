/*
 * Checks that BelvaNixService.Stub.asInterface wraps a bound binder in a proxy whose transmit
 * sends a Bundle as transaction 1. A plain Binder plays the remote side, and Robolectric's shadow
 * hands it to bindService for the named component. Idling the main looper delivers
 * onServiceConnected before the proxy is used.
 */
package belvanix.aidl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.wellara.webuy.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class BelvaNixServiceTest {

    @Test
    public void transmitDeliversBundleToBoundService() throws Exception {
        List<String> received = new ArrayList<>();
        // The remote side as an AIDL stub reads transaction 1
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != 1) {
                    return false;
                }
                data.enforceInterface("com.mcs.aidl.IBelvaNixService");
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                received.add(bundle.getString("cmd"));
                // Writes the no-exception marker that the proxy reads back from the reply.
                reply.writeNoException();
                return true;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, "belvanix.RemoteService");
        shadowOf(app).setComponentNameAndServiceForBindService(name, remote);
        // A one-slot array, so the anonymous connection can store the binder for the test to use.
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setComponent(name), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName n, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so bound[0] stays null until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle bundle = new Bundle();
        bundle.putString("cmd", "ping");
        BelvaNixService.Stub.asInterface(bound[0]).transmit(bundle);

        // The remote received the Bundle's cmd value intact.
        assertEquals("ping", received.get(0));
    }
}
