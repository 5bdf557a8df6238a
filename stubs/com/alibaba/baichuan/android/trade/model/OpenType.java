// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: how a page opens.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
