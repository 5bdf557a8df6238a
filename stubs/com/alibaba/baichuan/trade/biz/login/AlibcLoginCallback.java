// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), which no registry here serves: the answer to a Taobao login or logout.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int code, String openId, String userNick);

    void onFailure(int code, String msg);
}
