// Stand-in for the Flutter engine embedding (io.flutter): the base Application of a Flutter app.
package io.flutter.app;

import android.app.Application;

/**
 * Adds nothing to Application here, whereas Flutter's FlutterApplication also starts the Flutter
 * loader in onCreate.
 */
public class FlutterApplication extends Application {
}
