/*
 * Receives result callbacks from the WeChat SDK for login authorization and for sharing. onCreate
 * creates the API object and passes it the launching intent, and onNewIntent does the same for
 * later intents. The SDK then calls onReq or onResp on this activity. A successful auth passes its
 * code to the login model held by OauthLoginActivity. A successful response carrying a transaction
 * is treated as a share: its blog id goes to the server, and the new share count is broadcast. The
 * activity finishes after each response.
 */
package com.quanomex.Quanomex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.oauth.OauthLoginActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.studyhall.ReqShareBlog;
import com.quanomex.Quanomex.studyhall.RespShareSuccess;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.Response;

/**
 * 功能：微信 的一些回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getName();
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the launching
        // one.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG, baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, baseResp.toString());
        Log.e("TAG", baseResp.transaction + "");
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    // The code is used only while a login model exists; if it is null, the auth
                    // result is dropped without a message.
                    if (OauthLoginActivity.oauthModel != null) {
                        Toast.makeText(this, "授权成功", Toast.LENGTH_LONG).show();
                        OauthLoginActivity.oauthModel.loginByWX(resp.code);
                    }
                }

                // A non-empty transaction marks a share, and its value is sent as the blog id.
                // This check is separate from the auth branch above, so one response could trigger
                // both.
                if (!TextUtils.isEmpty(baseResp.transaction)) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();

                    final ReqShareBlog reqShareBlog = new ReqShareBlog();
                    reqShareBlog.dnToken = AppConfig.userBean.dnToken;
                    reqShareBlog.dnUserId = AppConfig.userBean.dnUserId;
                    reqShareBlog.dnBlogId = baseResp.transaction;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "/feed/sharecountadd", new TransToJson(reqShareBlog), new StringCallback() {
                        @Override
                        public void onSuccessL(String s, RespTrans respTrans, int i, Response response) {
                            // On an ok reply the server's share count is broadcast under a fixed
                            // action with the "count" extra; a non-ok reply sends nothing.
                            if (respTrans.isOk()) {
                                RespShareSuccess respShareSuccess = respTrans.toJavaObj(RespShareSuccess.class);
                                Intent intent = new Intent();
                                intent.setAction("com.quanomex.sharesuccess");
                                intent.putExtra("count", respShareSuccess.dnShareCount);
                                sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onErrorL(int i, Response response) {
                            // Shown only when the count request itself fails; the share-success
                            // toast above has already been shown.
                            Toast.makeText(WXEntryActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:

                Toast.makeText(this, "请在微信中授权我们使用您的账户信息", Toast.LENGTH_LONG).show();

                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // An empty transaction is read as a cancelled login and a non-empty one as a
                // cancelled share.
                if (TextUtils.isEmpty(baseResp.transaction))
                    Toast.makeText(this, "您取消了快捷登录", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "您取消了分享", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

        // Finishes for every error code, including unhandled ones; a share-count request started
        // above still completes in its callback after the activity is finishing.
        finish();
    }
}
