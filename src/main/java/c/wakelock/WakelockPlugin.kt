/*
 * Connects the channel to a WakelockManager whose activity follows the plugin's activity binding:
 * set on attach and reattach, cleared on every detach. Calls are forwarded together with the
 * Flutter result, so the manager does the replying.
 */
package c.wakelock

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Channel "wakelock": setKeepScreenOn {enable} and reportKeepScreenOn on the activity's window.
 */
class WakelockPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * One manager for the plugin's whole life, kept across activity changes.
     */
    private val wakelock = WakelockManager()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "wakelock")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        wakelock.setActivity(binding.activity)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Treated as a full detach, so during a configuration change the manager holds no activity
        // until reattach.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        wakelock.setActivity(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing or null enable counts as false, since only an exact true matches.
        when (call.method) {
            "setKeepScreenOn" -> wakelock.setKeepScreenOn(call.argument<Boolean>("enable") == true, result)
            "reportKeepScreenOn" -> wakelock.reportKeepScreenOn(result)
            else -> result.notImplemented()
        }
    }
}
