// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: the SDK's start.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    static volatile boolean initialized;

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        // Always reports success in this stub; Baichuan's start can report onFailure.
        initialized = true;
        callback.onSuccess();
    }
}
