// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: the answer to a purchase.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {

    void onTradeSuccess(AlibcTradeResult result);

    void onFailure(int code, String msg);
}
