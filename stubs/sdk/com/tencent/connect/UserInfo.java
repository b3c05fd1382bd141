// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo). The QQ user-info service is not
// reachable here, so the request ends in onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(-1, "no valid QQ session", null));
        } else {
            listener.onError(new UiError(-2, "QQ service is not available", null));
        }
    }
}
