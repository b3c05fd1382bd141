/*
 * Adapts OkGo string callbacks. convertSuccess reads the body as text. onSuccess then sends an
 * empty body to onRespEmpty; otherwise it may parse the text into a RespTrans before calling the
 * abstract onSuccessL with the text, the parsed reply and the request code. Constructors set the
 * log tag, request code, an attached object, a Handler and whether to parse. onBefore, onAfter and
 * onError forward to overridable hooks whose names end in L.
 */
package com.gardeno.okhttputils.callback;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.tool.LogUtils;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback extends BaseCallback<String> {

    protected Object mObj;
    private   String tag;
    private   boolean mAutoConvert;

    public StringCallback() {
        mAutoConvert = true;
        tag = "StringCallBack";
    }

    public StringCallback(String tag) {
        mAutoConvert = true;
        this.tag = tag;
    }

    public StringCallback(Handler callbackHandler) {
        mAutoConvert = true;
        tag = "StringCallBack";
        this.mCallbackHandler = callbackHandler;
    }

    /**
     * This constructor leaves tag null and requestCode 0.
     */
    public StringCallback(boolean autoConvert) {
        this.mAutoConvert = autoConvert;
    }

    @Override
    public String convertSuccess(Response response) throws Exception {
        // The body is read once as text and the response is then closed, so the Response later
        // passed to onSuccessL has an already closed body.
        String s = StringConvert.create().convertSuccess(response);
        response.close();
        return s;
    }

    public abstract void onSuccessL(String s, RespTrans trans, int requestCode, Response response);

    public void onBeforeL(BaseRequest request) {
    }

    public void onAfterL(String s) {
    }

    public void onErrorL(int requestCode, Response response) {
        if (null != response) {
            android.util.Log.e(tag, "onErrorL: " + response.toString());
        } else {
            // With no response, this overload logs at info level through LogUtils instead of at
            // error level.
            LogUtils.i(tag, "onErrorL: response=null requestCode=" + requestCode);
        }
    }

    public void onErrorL(int requestCode, Response response, Exception e) {
        if (null != response) {
            android.util.Log.e(tag, "onErrorL: " + response.toString() + "\n" + e.getMessage());
        } else {
            android.util.Log.e(tag, "onErrorL: response=null requestCode=" + requestCode);
        }
    }

    public StringCallback(int requestCode) {
        this.requestCode = requestCode;
        mAutoConvert = true;
    }

    public StringCallback(Object obj) {
        mObj = obj;
        mAutoConvert = true;
    }

    public StringCallback(int requestCode, Object obj) {
        this.requestCode = requestCode;
        this.mObj = obj;
        mAutoConvert = true;
    }

    public StringCallback(int requestCode, boolean autoConvert) {
        this.requestCode = requestCode;
        this.mAutoConvert = autoConvert;
    }

    @Override
    public void onSuccess(String s, Call call, Response response) {
        RespTrans trans = null;
        // A null or empty body goes only to onRespEmpty, and onSuccessL is not called.
        if (TextUtils.isEmpty(s)) {
            onRespEmpty();
            return;
        }

        // With auto-convert off, trans stays null in onSuccessL. With it on, text that fastjson
        // cannot parse makes it throw here, before onSuccessL runs.
        if (mAutoConvert) {
            trans = JSON.parseObject(s, RespTrans.class);
        }
        LogUtils.i(tag, s);

        onSuccessL(s, trans, requestCode, response);
    }

    protected void onRespEmpty() {
        android.util.Log.e(tag, "onRespEmpty: " + requestCode);
    }

    @Override
    public void onBefore(BaseRequest request) {
        onBeforeL(request);

    }

    @Override
    public void onAfter(String s, Exception e) {
        // Only the body reaches onAfterL; the exception passed to onAfter is not forwarded.
        onAfterL(s);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        // The base handler runs first, then the three-argument onErrorL, then the two-argument
        // one, so both hooks run for every error.
        super.onError(call, response, e);
        onErrorL(requestCode, response,e);
        onErrorL(requestCode, response);

    }

}
