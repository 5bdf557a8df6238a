/*
 * Answers Flutter method-channel queries about the device: whether a SIM is present, RAM totals,
 * and external storage sizes. onAttachedToEngine stores the application context and registers this
 * object as the channel handler, so it must run before any query. onMethodCall maps each method
 * name to one getter and sends its value back, or answers notImplemented for unknown names. Memory
 * figures come from ActivityManager.MemoryInfo and storage figures from StatFs, all in bytes.
 */
package b.p.deviceinfo

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

class DeviceInfoPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var context: Context
    private lateinit var channel: MethodChannel

    //获取总内存，返回数据以字节为单位。
    fun getTotalMemory(): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi.totalMem
    }

    //获取当前可用内存，返回数据以字节为单位。
    fun getAvailableMemory(): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi.availMem
    }

    /**
     * Total bytes is the block count times the block size of the external storage directory; for
     * example, 1000 blocks of 4096 bytes gives 4,096,000.
     */
    fun getStorageTotal(): Long {
        val path: File = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        return totalBlocks * blockSize
    }

    /**
     * Counts only the blocks available to the app, so the result can be smaller than the
     * filesystem's full free space.
     */
    fun getStorageAvailable(): Long {
        val path: File = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return availableBlocks * blockSize
    }

    /**
     * Only the absent and unknown states yield false; any other SIM state, including locked or
     * not-ready ones, counts as having a card.
     */
    fun hasSimCard(): Boolean {
        val telMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var result = true
        when (telMgr.simState) {
            TelephonyManager.SIM_STATE_ABSENT -> result = false // 没有SIM卡
            TelephonyManager.SIM_STATE_UNKNOWN -> result = false
        }
        return result
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "wtutils/device_info")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Detaching the handler stops further calls from reaching this instance, but the stored
        // context is kept.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "hasSIMCard" -> result.success(hasSimCard())
            "getMemTotal" -> result.success(getTotalMemory())
            "getMemUnused" -> result.success(getAvailableMemory())
            "getStorageTotal" -> result.success(getStorageTotal())
            "getStorageUnused" -> result.success(getStorageAvailable())
            else -> result.notImplemented()
        }
    }
}
