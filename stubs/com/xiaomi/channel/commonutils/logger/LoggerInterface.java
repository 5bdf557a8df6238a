// Stand-in for Xiaomi push (com.xiaomi.channel.commonutils.logger), which no registry here serves: the log
// sink an app can hand the SDK.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void log(String content);

    void log(String content, Throwable throwable);
}
