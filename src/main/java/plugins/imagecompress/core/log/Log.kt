/*
 * Logs at info level under a fixed tag, only while DebugConfig's debug flag is enabled; a null
 * message is logged as "null".
 */
package plugins.imagecompress.core.log

import android.util.Log
import plugins.imagecompress.core.DebugConfig

fun Any.log(message: Any?) {
    if (DebugConfig.DebugFlag.isEnabled) {
        Log.i("flutter_image_compress", message?.toString() ?: "null")
    }
}
