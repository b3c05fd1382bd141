// Stand-in for OkGo 2.x com.lzy.okgo.request.BaseRequest: builds an okhttp3 request, runs it
// asynchronously on okhttp's threads and reports to an AbsCallback on the main thread
// (onBefore, then onSuccess+onAfter or onError+onAfter).
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected final Headers.Builder headers = new Headers.Builder();
    protected long connectTimeOut = -1;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public R headers(String key, String value) {
        headers.set(key, value);
        return (R) this;
    }

    /** Connect timeout for this request only, in milliseconds. */
    public R connTimeOut(long connTimeOut) {
        this.connectTimeOut = connTimeOut;
        return (R) this;
    }

    protected abstract Request buildRequest();

    public <T> void execute(final AbsCallback<T> callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        callback.onBefore(this);
        final Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                    callback.onAfter(null, e);
                }
            });
            return;
        }
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (connectTimeOut > 0) {
            client = client.newBuilder().connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS).build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(call, response, new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                final T result;
                try {
                    result = callback.convertSuccess(response);
                } catch (Exception e) {
                    response.close();
                    fail(call, response, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result, call, response);
                        callback.onAfter(result, null);
                    }
                });
            }

            private void fail(final Call call, final Response response, final Exception e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, response, e);
                        callback.onAfter(null, e);
                    }
                });
            }
        });
    }
}
