/*
 * Finds the first APK entry whose name starts with META-INF/channel_ and parses the text after
 * that prefix as semicolon-separated ad trace code, channel code and licence id. The result is
 * cached for the three getters and loaded once, on the first getter call, under a double-checked
 * lock. If no entry exists, the name has fewer than three fields, or any field is empty,
 * ChannelInfo.sDefaultChannelInfo is used instead.
 */
package com.obronix.common.channelconfig.info;

import android.app.Application;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.wellara.inke_channelinfo.ChannelInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelInfoReader {

    private Application application;
    /**
     * Null until ensureLoaded runs. After that it holds either a parsed value that passed isValid
     * or sDefaultChannelInfo.
     */
    private ChannelInfo channelInfo;

    public ChannelInfoReader(Application application) {
        this.application = application;
    }

    private void ensureLoaded() {
        if (channelInfo == null) {
            synchronized (this) {
                if (channelInfo == null) {
                    channelInfo = loadChannelInfo();
                }
            }
        }
    }

    /**
     * 加载渠道信息
     */
    private ChannelInfo loadChannelInfo() {
        ChannelInfo channelInfo = ChannelInfo.sDefaultChannelInfo;
        // If reading throws, the local keeps the default set above, because the assignment never
        // completes.
        try {
            channelInfo = readChannelFromApk();
            if (isValid(channelInfo)) {
                IKLog.d("从apk中读取到渠道信息 info: %s", channelInfo);
            } else {
                // 非法渠道信息
                channelInfo = ChannelInfo.sDefaultChannelInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelInfo;
    }

    /**
     * 读取文件渠道号文件信息
     */
    private ChannelInfo readChannelFromApk() {
        String apkPath = application.getApplicationInfo().sourceDir;
        IKLog.d("从apk: %s", apkPath);

        // Only one prefix is searched, so result[0] is the full name of that entry, or null when
        // the APK has no such entry. parseChannelInfo turns null into a null ChannelInfo.
        String[] result = findChannelEntries(apkPath, new String[]{"META-INF/channel_"});
        return parseChannelInfo(result[0]);
    }

    public String getAdTraceCode() {
        ensureLoaded();
        return channelInfo.getAdCode();
    }

    public String getChannelCode() {
        ensureLoaded();
        return channelInfo.getChannelCode();
    }

    public String getLicenceId() {
        ensureLoaded();
        return channelInfo.getLicenceId();
    }

    private boolean isValid(ChannelInfo info) {
        if (info == null) {
            return false;
        }
        if (TextUtils.isEmpty(info.getLicenceId())) {
            return false;
        }
        if (TextUtils.isEmpty(info.getAdCode())) {
            return false;
        }
        if (TextUtils.isEmpty(info.getChannelCode())) {
            return false;
        }
        return true;
    }

    /**
     * 渠道信息格式: META-INF/channel_${origin};${media};${product};
     * 格式说明: ${origin} 广告来源, ${media} 渠道号, ${product} 产品号
     */
    private ChannelInfo parseChannelInfo(String channelName) {
        // Example: META-INF/channel_ad1;ch2;lic3; becomes ad1;ch2;lic3; and splits into ad1, ch2
        // and lic3, because split drops the trailing empty field. That yields licence id lic3, ad
        // trace code ad1 and channel code ch2. Any fields after the third are ignored.
        if (!TextUtils.isEmpty(channelName)) {
            // 去掉 META-INF/channel_ 前缀
            channelName = channelName.substring("META-INF/channel_".length());
        }
        final String[] strings = channelName == null ? new String[]{} : channelName.split(";");
        if (strings.length >= 3) {
            final String adTraceCode = strings[0];
            final String channelCode = strings[1];
            final String licenceId = strings[2];

            return new ChannelInfo(licenceId, adTraceCode, channelCode);
        }

        return null;
    }

    /**
     * 找出zip中以各前缀开头的第一个entry名
     */
    private String[] findChannelEntries(String apkPath, String[] prefixes) {
        // Slot i holds the first entry name that matches prefixes[i], or stays null. The array is
        // returned even when opening or scanning the zip fails.
        final String[] channelEntries = new String[prefixes.length];

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            int collected = 0;
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                if (entry == null) {
                    continue;
                }
                final String name = entry.getName();
                for (int i = 0; i < prefixes.length; i++) {
                    // A filled slot is skipped, so the first match in enumeration order is kept.
                    // The break stops one entry from filling more than one slot.
                    if (TextUtils.isEmpty(channelEntries[i])) {
                        if (name.startsWith(prefixes[i])) {
                            channelEntries[i] = name;
                            collected++;
                            break;
                        }
                    }
                }
                // 找到所有需求的数据
                if (collected == prefixes.length) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on IOException; closeZipFile accepts null for the case where the
            // ZipFile constructor failed.
            closeZipFile(zipFile);
        }
        return channelEntries;
    }

    /**
     * 关闭zip文件
     */
    private void closeZipFile(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                IKLog.e(e, "关闭ZipFile发生异常");
            }
        }
    }

}
