// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: an item's detail page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {

    public AlibcDetailPage(String itemId) {
        super(itemId);
    }
}
