/*
 * Turns login results into messages for Flutter. On failure it sends code and msg with result 0.
 * On success it reads the session from the activity's trade helper and sends open_id, open_sid and
 * top_access_token with result 1. The callbackType given at construction is sent back as the
 * message type.
 */
package com.wellara.webuy;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;

import org.json.JSONObject;

class AuthResultCallback implements AlibcLoginCallback {
  final String callbackType;
  final MainActivity activity;

  AuthResultCallback(MainActivity activity, String callbackType) {
    this.activity = activity;
    this.callbackType = callbackType;
  }

  @Override
  public void onFailure(int code, String msg) {
    MainActivity.Builder builder = new MainActivity.Builder();
    builder.put("code", code);
    builder.put("msg", msg);
    JSONObject data = builder.build();
    activity.sendResult(callbackType, data, "failure", 0);
  }

  @Override
  public void onSuccess(int code, String openId, String userNick) {
    // The openId and nick passed in are not used. The session is read again instead, and a null
    // session is sent as a failure with code -1.
    Session session = activity.tradeHelper.getSession();
    if (session == null) {
      MainActivity.Builder builder = new MainActivity.Builder();
      builder.put("code", -1);
      builder.put("msg", "session is null");
      JSONObject data = builder.build();
      activity.sendResult(callbackType, data, "failure", 0);
      return;
    }

    MainActivity.Builder builder = new MainActivity.Builder();
    builder.put("open_id", session.openId);
    builder.put("open_sid", session.openSid);
    builder.put("top_access_token", session.topAccessToken);
    JSONObject data = builder.build();
    activity.sendResult(callbackType, data, "success", 1);
  }
}
