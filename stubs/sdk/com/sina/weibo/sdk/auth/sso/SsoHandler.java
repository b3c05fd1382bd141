// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.auth.sso.SsoHandler). No Weibo app or service is
// reachable here: activity results never carry Weibo data.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
