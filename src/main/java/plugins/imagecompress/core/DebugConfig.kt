/*
 * Holds one mutable process-wide flag, read and written as DebugConfig.DebugFlag.isEnabled.
 */
package plugins.imagecompress.core

/**
 * Switches the plugin's debug log on and off; off unless set.
 */
object DebugConfig {
    object DebugFlag {
        var isEnabled = false
    }
}
