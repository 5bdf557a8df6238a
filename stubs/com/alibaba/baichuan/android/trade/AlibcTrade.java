// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: opens a Taobao page for a purchase.
// The purchase answers unpaid (a failure) unless a test's own call to setPaid says otherwise.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    private static volatile boolean paid;

    /**
     * For tests only: whether the next purchases are paid.
     */
    public static void setPaid(boolean paid) {
        AlibcTrade.paid = paid;
    }

    /**
     * This stub uses only the page and callback and shows nothing; Baichuan opens the page in the
     * given WebView or in the Taobao app.
     */
    public static int openByBizCode(Activity activity, AlibcBasePage page, WebView webView,
            WebViewClient webViewClient, WebChromeClient webChromeClient, String bizCode,
            AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> trackParams,
            AlibcTradeCallback callback) {
        if (!AlibcTradeSDK.initialized) {
            callback.onFailure(-1, "sdk not initialized");
            return -1;
        }
        if (page == null) {
            callback.onFailure(-2, "no page");
            return -2;
        }
        if (!paid) {
            callback.onFailure(-3, "not paid");
            return 0;
        }
        callback.onTradeSuccess(new AlibcTradeResult(AlibcResultType.TYPEPAY));
        return 0;
    }
}
