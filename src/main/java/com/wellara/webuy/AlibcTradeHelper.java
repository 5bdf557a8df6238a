/*
 * Wraps the Alibc trade SDK's login and page-opening calls for MainActivity. openPage builds the
 * display parameters (native open, client type "taobao") and the taoke parameters from pid,
 * subPid, unionId and sellerId. It then picks a detail or shop page by type and passes the SDK's
 * result to the caller's callback after logging it. Login, logout and the session check go through
 * the AlibcLogin instance. Login results pass through LoginCallbackWrapper, while LogoutCallback
 * only logs logout results.
 */
package com.wellara.webuy;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import io.flutter.Log;

import java.util.HashMap;

public class AlibcTradeHelper {
  /**
   * Taken once in the constructor, and used by login, isLoggedIn and getSession.
   */
  private AlibcLogin login;

  public AlibcTradeHelper() {
    login = AlibcLogin.getInstance();
  }

  /**
   * @param context 上下文
   * @param type detail 详情页面 shop 店铺主页
   * @param itemId 商品id/店铺id
   * @param pid 百川联盟pid
   * @param subPid 百川联盟subpid
   * @param unionId 百川联盟unionid
   * @param sellerId 商家id
   */
  public void openPage(MainActivity context, String type, String itemId, String pid,
              String subPid, String unionId, String sellerId, final AlibcTradeCallback
                  alibcCallback) {
    AlibcShowParams showParams = new AlibcShowParams();
    showParams.setOpenType(OpenType.Native);
    showParams.setClientType("taobao");
    showParams.setBackUrl("");
    AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
    taokeParams.setPid(pid);
    taokeParams.setSubPid(subPid);
    taokeParams.setUnionId(unionId);
    // sellerId reaches the SDK only through extraParams.
    taokeParams.extraParams = new HashMap<>();
    taokeParams.extraParams.put("sellerId", sellerId);

    // Sent empty, so no tracking values are added.
    HashMap<String, String> trackParams = new HashMap<>();

    // For any type other than "detail" or "shop" the page stays null and is passed to the SDK as
    // it is. type is also passed as the biz code.
    AlibcBasePage page = null;
    if (type.equals("detail")) {
      page = new AlibcDetailPage(itemId);
    } else if (type.equals("shop")) {
      page = new AlibcShopPage(itemId);
    }
    Log.i("BaiChuanSdk","openByBizCode: " + type + "taokeParams:" + taokeParams);
    AlibcTrade.openByBizCode(
        context, page, null,
        new WebViewClient(), new WebChromeClient(), type,
        showParams, taokeParams, trackParams, new AlibcTradeCallback() {
          @Override
          public void onTradeSuccess(AlibcTradeResult tradeResult) {
            AlibcLogger.i("MainActivity", "open detail page success");
            Log.i("BaiChuanSdk", "onTradeSuccess:" +tradeResult.resultType.name());
            // alibcCallback must not be null, since both result branches call it.
            alibcCallback.onTradeSuccess(tradeResult);
          }

          @Override
          public void onFailure(int code, String msg) {
            AlibcLogger.e("MainActivity", "code=" + code + ", msg=" + msg);
            Log.i("BaiChuanSdk", "onFailure:" + code + " msg: " + msg);
            alibcCallback.onFailure(code, msg);
          }
        });
  }

  public boolean isLoggedIn() {
    return login.isLogin();
  }

  public void logout() {
    // The result is only logged by LogoutCallback and nothing reports it to Flutter.
    AlibcLogin.getInstance().logout(new LogoutCallback(this));
  }

  public void login(AlibcLoginCallback callback) {
    login.showLogin(new LoginCallbackWrapper(this, callback));
  }

  public Session getSession() {
    // Returns null when not logged in, which AuthResultCallback reports as a failure.
    return isLoggedIn() ? login.getSession() : null;
  }
}
