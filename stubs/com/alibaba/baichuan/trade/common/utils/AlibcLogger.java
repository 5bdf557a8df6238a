// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: the SDK's log, sent to logcat.
package com.alibaba.baichuan.trade.common.utils;

import android.util.Log;

public class AlibcLogger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
