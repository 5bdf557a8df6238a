// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: the answer to the SDK's start.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
