// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: a successful trade.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public AlibcResultType resultType;

    public AlibcTradeResult(AlibcResultType resultType) {
        this.resultType = resultType;
    }
}
