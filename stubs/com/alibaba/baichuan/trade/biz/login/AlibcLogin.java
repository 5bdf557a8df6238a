// Stand-in for Alibaba Baichuan login (com.alibaba.baichuan), which no registry here serves: Taobao sign-in.
// A login makes a session for this device's Taobao user; logout drops it.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

import java.util.UUID;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private volatile Session session;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return session != null;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Succeeds at once with a fresh random openId on each call, whereas Baichuan first shows
     * Taobao's login page.
     */
    public void showLogin(AlibcLoginCallback callback) {
        Session s = new Session();
        s.openId = newId();
        s.openSid = newId();
        s.topAccessToken = newId();
        session = s;
        callback.onSuccess(0, s.openId, "");
    }

    public void logout(AlibcLoginCallback callback) {
        Session s = session;
        session = null;
        callback.onSuccess(0, s == null ? null : s.openId, "");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
