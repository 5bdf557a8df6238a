// Stand-in for the Flutter engine embedding (io.flutter): what an ActivityAware plugin is handed.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {

    Activity getActivity();
}
