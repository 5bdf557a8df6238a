// Stand-in for QQ Connect (com.tencent.connect), which no registry here serves: the app's QQ session.
package com.tencent.connect.auth;

/**
 * QQ Connect builds QQToken from an app id; this stub holds none.
 */
public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        this.expireTime = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expireTime;
    }
}
