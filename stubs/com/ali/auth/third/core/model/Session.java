// Stand-in for Alibaba Baichuan login (com.ali.auth), which no registry here serves: a Taobao session.
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String openSid;
    public String topAccessToken;
}
