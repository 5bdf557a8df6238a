/*
 * Reads channel codes from a META-INF entry in the installed APK whose name starts with
 * "channel_". The first getter call triggers a double-checked lazy load: the APK at sourceDir is
 * scanned for that entry, the entry name is parsed into a ChannelInfo, and the result is cached in
 * a volatile field. Any failure or incomplete data falls back to sDefaultChannelInfo, so the
 * getters always see a non-null value.
 */
package com.wellara.inke_channelinfo

import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.util.Log

import java.io.IOException
import java.util.zip.ZipFile

class ChannelReader(private val mApplicationInfo: ApplicationInfo) {

    companion object {
        private const val META_INF_PREFIX = "META-INF/"
        private const val META_INFO = META_INF_PREFIX + "channel_"
    }

    /**
     * Marked volatile so that other threads see the value written inside the synchronized block
     * once it is set.
     */
    @Volatile
    private var cachedChannelInfo: ChannelInfo? = null

    private fun ensureLoaded() {
        if (cachedChannelInfo == null) {
            synchronized(this) {
                if (cachedChannelInfo == null) {
                    cachedChannelInfo = readChannelInfo()
                }
            }
        }
    }

    private fun readChannelInfo() : ChannelInfo? {
        // Starting from the default means that any exception thrown by readFromApk leaves the
        // default in place, including the RuntimeException from a failed zip read.
        var info: ChannelInfo? = ChannelInfo.sDefaultChannelInfo
        try {
            info = readFromApk()
            if(!isValid(info)) {
                // 读取到的渠道信息为空
                info = ChannelInfo.sDefaultChannelInfo
                return info
            }
            try {
                Log.d("从apk中读取到渠道信息 info: %s", info.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return info
    }

    private fun readFromApk(): ChannelInfo? {
        val sourceDir = mApplicationInfo.sourceDir;
        Log.d("从apk: %s", sourceDir)
        val channelInfos = findChannelEntries(sourceDir, arrayOf(META_INFO))
        Log.d("channelInfos: %s", channelInfos.contentToString())
        // Only one prefix is searched, so index 0 holds the match, or null when the APK has no
        // such entry; in that case parseChannelInfo returns null.
        return parseChannelInfo(channelInfos[0]);
    }

    fun getAdCode(): String {
        // 使用时，才初始化
        ensureLoaded()
        return cachedChannelInfo!!.adCode
    }

    fun getChannelCode(): String {
        ensureLoaded()
        return cachedChannelInfo!!.channelCode
    }

    fun getLicenceId(): String {
        ensureLoaded()
        return cachedChannelInfo!!.licenceId
    }

    private fun isValid(channelInfo: ChannelInfo?): Boolean {
        return channelInfo != null
                && !TextUtils.isEmpty(channelInfo.licenceId)
                && !TextUtils.isEmpty(channelInfo.adCode)
                && !TextUtils.isEmpty(channelInfo.channelCode)
    }

    private fun parseChannelInfo(channelInfoStr: String?): ChannelInfo? {
        // Strips the prefix; for example, "META-INF/channel_A;B;C" becomes "A;B;C".
        val infoStr =
            if (!TextUtils.isEmpty(channelInfoStr)) channelInfoStr!!.substring(
                META_INFO.length
            ) else channelInfoStr;
        val infos = infoStr?.split(Regex(";")) ?: emptyList()
        // Fields are read by position: for "A;B;C", adCode is A, channelCode is B and licenceId is
        // C. Extra parts are ignored, and fewer than three parts give null.
        return if (infos.size >= 3) {
            ChannelInfo(
                licenceId = infos[2],
                adCode = infos[0],
                channelCode = infos[1],
            )
        } else null
    }


    // 查找匹配prefix的zip文件中的entries
    // prefixes 为前缀，查找匹配的entries
    private fun findChannelEntries(zipPath: String, prefixes: Array<String>): Array<String?> {
        var zipfile: ZipFile? = null
        val result = arrayOfNulls<String>(prefixes.size)
        try {
            zipfile = ZipFile(zipPath)
            var count = 0
            val enumeration = zipfile.entries()
            while (enumeration.hasMoreElements()) {
                val entry = enumeration.nextElement()
                val entryName = entry.name
                for (i in prefixes.indices) {
                    // Only the first entry matching each prefix is kept; later matches are skipped
                    // because that slot is already filled.
                    if (TextUtils.isEmpty(result[i]) && entryName.startsWith(prefixes[i])) {
                        result[i] = entryName
                        count++
                        break
                    }
                }
                // Stops scanning once every prefix has a match.
                if (count == prefixes.size) {
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw RuntimeException("impossible", e)
        } finally {
            // The zip is closed on every path, and a failure to close it is only logged.
            closeZip(zipfile)
        }
        return result
    }

    private fun closeZip(file: ZipFile?) {
        if (file != null) {
            try {
                file.close()
            } catch (e: IOException) {
                Log.e("channelInfos", "关闭ZipFile发生异常")
            }
        }
    }

}
