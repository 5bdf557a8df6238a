/*
 * Takes string messages from the Flutter channel, parses them as JSON with string fields "type"
 * and "data", and hands them to MainActivity.handleMethodCall.
 */
package com.wellara.webuy;

import io.flutter.Log;
import io.flutter.plugin.common.BasicMessageChannel;

import org.json.JSONObject;

class FlutterMessageHandler implements BasicMessageChannel.MessageHandler<String> {
  final MainActivity activity;

  FlutterMessageHandler(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onMessage(String message,
      BasicMessageChannel.Reply<String> replyCallback) {
    Log.d("MessageChannel", "onMessage: " + message);
    // Bad JSON or a missing key is only logged, and replyCallback is not called on any path.
    try {
      JSONObject obj = new JSONObject(message);
      String type = obj.getString("type");
      String data = obj.getString("data");
      activity.handleMethodCall(type, data);
    } catch (Exception e) {
      Log.w("MessageChannel", "error:" + e.getMessage());
    }
  }
}
