// Stand-in for the QQ open SDK (com.tencent.connect.auth.QQToken): holds the token the app sets.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTimeMillis;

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
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException ignored) {
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expireTimeMillis;
    }
}
