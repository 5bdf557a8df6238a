/*
 * Logs login results and passes them on unchanged to the wrapped callback, logging a failure
 * before passing it on and a success after.
 */
package com.wellara.webuy;

import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;

import io.flutter.Log;

class LoginCallbackWrapper implements AlibcLoginCallback {
  final AlibcLoginCallback callback;
  final AlibcTradeHelper helper;

  LoginCallbackWrapper(AlibcTradeHelper helper, AlibcLoginCallback callback) {
    this.helper = helper;
    this.callback = callback;
  }

  @Override
  public void onFailure(int code, String msg) {
    Log.i("BaiChuanSdk", "onFailure : " + code + "msg : " + msg);
    callback.onFailure(code, msg);
  }

  @Override
  public void onSuccess(int code, String openId, String userNick) {
    // callback must not be null, since both methods call it.
    callback.onSuccess(code, openId, userNick);
    Log.i("BaiChuanSdk", "获取淘宝用户信息: loginResult: " + code
              + " openId : " + openId +
              " userNick: " + userNick);
  }
}
