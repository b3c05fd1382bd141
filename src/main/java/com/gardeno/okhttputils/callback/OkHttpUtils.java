/*
 * Facade over the OkGo HTTP library. init stores the Application and initialises OkGo. The
 * singleton then configures OkGo's shared client and issues GET, JSON POST, file upload and
 * download requests. Each request method builds one OkGo request and hands it to execute with the
 * given callback. Most instance methods return this, so calls can be chained.
 */
package com.gardeno.okhttputils.callback;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.logging.Level;

public class OkHttpUtils {
    private static Application context;
    public static void init(Application app) {
        context = app;
        OkGo.init(app);
    }

    private static class OkGoHolder {
        /**
         * Holder idiom: the class loader creates the single instance on the first getInstance
         * call, without explicit locking.
         */
        private static OkHttpUtils holder = new OkHttpUtils();
    }

    public static OkHttpUtils getInstance() {
        return OkGoHolder.holder;
    }

    /**
     * 设置debug模式
     *
     * @param tag
     */
    public OkHttpUtils debug(String tag) {
        // Turns on OkGo logging at INFO level under the given tag, passing true straight through
        // to OkGo.
        OkGo.getInstance().debug(tag, Level.INFO, true);
        return this;
    }

    public OkHttpUtils setConnectTimeout(long connectTimeout) {
        OkGo.getInstance().setConnectTimeout(connectTimeout);
        return this;
    }
    public OkHttpUtils setReadTimeOut(long readTimeOut) {
        OkGo.getInstance().setReadTimeOut(readTimeOut);
        return this;
    }
    public OkHttpUtils setWriteTimeOut(long writeTimeout) {
        OkGo.getInstance().setWriteTimeOut(writeTimeout);
        // Besides setting the write timeout, this also calls OkGo's no-argument setCertificates,
        // so setCertificates need not be called separately.
        OkGo.getInstance().setCertificates();//可以执行setWriteTimeOut之外直接调用该方法
        return this;
    }
    public OkHttpUtils setCertificates() {
        OkGo.getInstance().setCertificates();
        return this;
    }

    /**
     * 发送json格式
     */
    public OkHttpUtils postJson(String url, Object json, BaseCallback callback) {
        OkGo.getInstance()
                .post(url)
                .upJson(JSON.toJSONString(json))
                .execute(callback);
        return this;
    }

    /**
     * 发送json格式
     */
    public OkHttpUtils postJson(String url, String json, BaseCallback callback) {
        OkGo.getInstance()
                .post(url)
                .upJson(json)
                .execute(callback);
        return this;
    }
    /**
     * 发送json格式
     */
    public OkHttpUtils postJson(String url, Object json, BaseCallback callback,int connTimeOut) {
        OkGo.getInstance()
                .post(url)
                .connTimeOut(connTimeOut)
                .upJson(JSON.toJSONString(json))
                .execute(callback);
        return this;
    }

    /**
     * 发送json格式
     */
    public OkHttpUtils postJson(String url, String json, BaseCallback callback,int connTimeOut) {
        OkGo.getInstance()
                .post(url)
                .connTimeOut(connTimeOut)
                .upJson(json)
                .execute(callback);
        return this;
    }
    /**
     * 发送文件
     * @param url 服务器地址
     * @param filePath 文件本地路径
     * @param callback 回调封装
     */
    public OkHttpUtils postFile(String url, String filePath, BaseCallback callback) {
        OkGo.getInstance()
                .post(url)
                .params("file", new File(filePath))
                .execute(callback);
        return this;
    }

    /**
     * Deprecated helpers return a bare OkGo request, which the caller must configure and execute.
     */
    @Deprecated
    public static GetRequest get(String url) {
        return OkGo.get(url);
    }

    @Deprecated
    public static PostRequest post(String url) {
        return OkGo.post(url);
    }

    public OkHttpUtils get(String url, AbsCallback callback) {
        // Delegates to the three-argument get, supplying an empty User-Agent value.
        this.get(url, "", callback);
        return this;
    }

    public OkHttpUtils get(String url, String userAgent, AbsCallback callback) {
        OkGo.getInstance()
                .get(url)
                .headers("User-Agent", userAgent)
                .execute(callback);
        return this;
    }

    /**
     * Issues a GET whose body the FileCallback writes to the directory and file name given to its
     * constructor. Returns void, so it cannot be chained.
     */
    public void dowloadFile(String urlStr, FileCallback callback) {
        OkGo.getInstance()
                .get(urlStr)
                .execute(callback);
    }

}
