/*
 * Logs whatever Dart returns for each message sent by sendResult, and the reply is used for
 * nothing else.
 */
package com.wellara.webuy;

import io.flutter.Log;
import io.flutter.plugin.common.BasicMessageChannel;

class SendReplyCallback implements BasicMessageChannel.Reply<String> {
  final MainActivity activity;

  SendReplyCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void reply(String data) {
    Log.d("MessageChannel", "send 回调 " + data);
  }
}
