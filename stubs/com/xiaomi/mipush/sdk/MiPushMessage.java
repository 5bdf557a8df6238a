// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk), which no registry here serves: a message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
