/*
 * Holds the three channel codes read from the APK; @Keep stops code shrinking from stripping or
 * renaming this class.
 */
package com.wellara.inke_channelinfo

import androidx.annotation.Keep

@Keep
data class ChannelInfo(
    val licenceId: String,
    val adCode: String,
    val channelCode: String,
) {
    override fun toString(): String {
        return "ChannelInfo{licenceId='$licenceId', adCode='$adCode', channelCode='$channelCode'}"
    }

    companion object {
        @JvmField
        val sDefaultChannelInfo = ChannelInfo(
            licenceId = "3000000000000000",
            adCode = "GF10000",
            channelCode = "GF10000",
        )
    }
}
