/*
 * Turns the screen-on setting on or off for the current activity by toggling its window's
 * keep-screen-on flag, and reports whether that flag is set. setActivity must supply an activity
 * first; with none, both calls answer with the no_activity error.
 */
package c.wakelock

import android.app.Activity
import android.view.WindowManager

import io.flutter.plugin.common.MethodChannel

internal class WakelockManager {
    private var activity: Activity? = null

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Dereferences the activity with !!, so it must be read only after the null checks in the
     * public methods.
     */
    private val isKeepScreenOn: Boolean
        private get() {
            val window = activity!!.window
            return window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        }

    fun setKeepScreenOn(enable: Boolean, result: MethodChannel.Result) {
        if (activity == null) {
            result.noActivity()
            return
        }
        // The flag is changed only when the requested state differs from the current one.
        val isKeepScreenOn = this.isKeepScreenOn
        if (enable) {
            if (!isKeepScreenOn) {
                activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } else {
            if (isKeepScreenOn) {
                activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
        result.success(null)
    }

    fun reportKeepScreenOn(result: MethodChannel.Result) {
        if (activity == null) {
            result.noActivity()
            return
        }
        result.success(isKeepScreenOn)
    }
}
