/*
 * Makes Robolectric use a custom test environment whose instrumentation forwards the application's
 * onCreate call, once, to whichever Instrumentation ActivityThread holds at that moment. The
 * constructor binds Environment into Robolectric's injector, and Environment supplies
 * ForwardingInstrumentation. At teardown Environment writes that instrumentation back into
 * ActivityThread. activityThread() gives both of them reflective access to the sandbox's
 * ActivityThread.
 */
package com.wellara.webuy;

import android.app.Application;
import android.app.Instrumentation;

import javax.inject.Named;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.android.internal.RoboMonitoringInstrumentation;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the start: on a device, Android calls callApplicationOnCreate on the
 * Instrumentation that ActivityThread holds after attachBaseContext (the app's framework swaps its
 * own in there); Robolectric calls the one it held before. This runner's instrumentation forwards
 * that call once to the one ActivityThread holds.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        // Replacing the TestEnvironmentSpec makes every sandbox build Environment instead of
        // Robolectric's own AndroidTestEnvironment.
        super(testClass, defaultInjector()
                .bind(AndroidSandbox.TestEnvironmentSpec.class,
                        new AndroidSandbox.TestEnvironmentSpec(Environment.class))
                .build());
    }

    public static class Environment extends AndroidTestEnvironment {
        /**
         * The named parameters match the injector's bindings; all four are passed straight to the
         * parent.
         */
        public Environment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk, ShadowProvider[] shadowProviders,
                           TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
            super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        }

        /**
         * Kept so teardown can restore it after the app has replaced ActivityThread's
         * instrumentation field.
         */
        private Instrumentation picked;

        @Override
        protected Instrumentation pickInstrumentation() {
            // Called by the parent during setup; the returned object is also remembered for
            // teardown.
            picked = new ForwardingInstrumentation();
            return picked;
        }

        /** Robolectric finishes the instrumentation it made, not the app's (never init-ed) one. */
        @Override
        public void tearDownApplication() {
            // Without this, the parent's teardown would act on the instrumentation the app put
            // into ActivityThread, not on the one Robolectric started.
            ReflectionHelpers.setField(activityThread(), "mInstrumentation", picked);
            super.tearDownApplication();
        }
    }

    /**
     * Loads ActivityThread through the test class loader so the sandbox's copy is reached, then
     * asks it for the current instance.
     */
    static Object activityThread() {
        return ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(AppTestRunner.class.getClassLoader(), "android.app.ActivityThread"),
                "currentActivityThread");
    }

    static class ForwardingInstrumentation extends RoboMonitoringInstrumentation {
        /**
         * Set on the first forward, so only that call is forwarded and every later call takes
         * Robolectric's own path.
         */
        private boolean forwarded;

        @Override
        public void callApplicationOnCreate(Application app) {
            Instrumentation held = ReflectionHelpers.getField(activityThread(), "mInstrumentation");
            // If ActivityThread still holds this instance, forwarding would call itself, so that
            // case also goes to super.
            if (!forwarded && held != this) {
                forwarded = true;
                held.callApplicationOnCreate(app);
            } else {
                super.callApplicationOnCreate(app);
            }
        }
    }
}
