// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: the log sink
// an app can hand the SDK.
package com.tencent.mm.opensdk.utils;

public interface ILog {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
