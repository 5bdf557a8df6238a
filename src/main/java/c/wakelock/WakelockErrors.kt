/*
 * Answers a Flutter call with a "no_activity" error when no activity is attached.
 */
package c.wakelock

import io.flutter.plugin.common.MethodChannel

fun MethodChannel.Result.noActivity() {
    error("no_activity", "wakelock requires a foreground activity", null)
}
