/*
 * Serves a Flutter method channel named "wtrouter" that lets Dart launch, or test whether Android
 * can launch, an app URI. onAttachedToEngine must run first: it creates the channel and keeps the
 * application context both calls use. Each call sends a JSON string whose "url" field is parsed as
 * an intent URI and resolved against the package manager. Parse, resolve or launch failures all
 * reach Dart as false, never as an error.
 */
package app.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public class WtRouterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "wtrouter");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("openApp".equals(call.method)) {
            try {
                // The argument must be a JSON string such as {"url":"..."}; any other type throws
                // ClassCastException, caught below as false.
                String url = (String) call.arguments;
                JSONObject jsonObject = new JSONObject(url);
                url = jsonObject.getString("url");
                // URI_INTENT_SCHEME accepts "intent:" URIs carrying a component and extras, as
                // well as plain scheme URIs.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                // the fallback activity means no real app handles the URI
                boolean haspackage = componentName != null && !"{com.android.fallback/com.android.fallback.Fallback}".equals(componentName.toShortString());
                if (haspackage) {
                    // An application context is not an Activity, so starting an activity from it
                    // needs NEW_TASK; setFlags also replaces any flags parsed from the URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    result.success(true);
                } else {
                    result.success(false);
                }
            } catch (Exception e) {
                result.success(false);
                e.printStackTrace();
            }

        } else if ("canOpenApp".equals(call.method)) {
            try {
                String url = (String) call.arguments;
                JSONObject jsonObject = new JSONObject(url);
                url = jsonObject.getString("url");
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                // Same resolution check as openApp, without launching.
                boolean haspackage = componentName != null && !"{com.android.fallback/com.android.fallback.Fallback}".equals(componentName.toShortString());
                result.success(haspackage);
            } catch (Exception e) {
                e.printStackTrace();
                result.success(false);
            }

        } else {
            result.notImplemented();
        }
    }
}
