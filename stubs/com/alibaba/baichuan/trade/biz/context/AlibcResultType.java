// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: what a trade did.
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPEPAY
}
