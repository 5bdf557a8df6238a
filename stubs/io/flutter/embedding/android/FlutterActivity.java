// Stand-in for the Flutter engine embedding (io.flutter): an Activity that owns an in-memory engine,
// creates it in onCreate, runs configureFlutterEngine, attaches itself, and destroys it in onDestroy.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No FlutterView is made or set as the content view here, and no Dart entrypoint is run,
        // whereas Flutter's FlutterActivity shows a FlutterView and runs the app's Dart code.
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.detachFromActivity();
            flutterEngine.destroy();
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** As Flutter does: registers the app's plugins through GeneratedPluginRegistrant, found by reflection. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            io.flutter.Log.w("FlutterActivity", "GeneratedPluginRegistrant not registered: " + e);
        }
    }
}
