// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: a page to open.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    final String id;

    AlibcBasePage(String id) {
        this.id = id;
    }
}
