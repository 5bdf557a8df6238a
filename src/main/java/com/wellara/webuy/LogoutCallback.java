/*
 * Only logs the SDK's logout result and sends nothing to Flutter, so Dart sees the change only by
 * asking "is_auth".
 */
package com.wellara.webuy;

import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;

import io.flutter.Log;

class LogoutCallback implements AlibcLoginCallback {
  final AlibcTradeHelper helper;

  LogoutCallback(AlibcTradeHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onFailure(int code, String msg) {
    Log.i("BaiChuanSdk", "onFailure : " + code + "msg : " + msg);
  }

  @Override
  public void onSuccess(int code, String openId, String userNick) {
    Log.i("BaiChuanSdk", "获取淘宝用户信息: loginResult: " + code
              + " openId : " + openId +
              " userNick: " + userNick);
  }
}
