/*
 * Hooks a component implements for application creation, base-context attachment, start, stop and
 * release, plus a short priority.
 */
package app.lifecycle;

import android.app.Application;
import android.content.Context;

public interface LifecycleCallback {

    void beforeAppCreate(Application app);

    void attachBaseContext(Context base);

    void afterAppCreate(Application app);

    void onStop();

    void onRelease();

    void onStart();

    short getPriority();
}
