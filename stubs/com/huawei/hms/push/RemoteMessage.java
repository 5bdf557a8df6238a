// Stand-in for Huawei HMS push (com.huawei.hms.push), which no registry here serves: a data message.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
