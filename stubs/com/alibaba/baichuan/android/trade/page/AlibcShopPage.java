// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: a shop's home page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcShopPage extends AlibcBasePage {

    public AlibcShopPage(String shopId) {
        super(shopId);
    }
}
