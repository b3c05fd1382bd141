/*
 * Uploads a local file to Qiniu cloud storage through one shared instance. Callers first call init
 * to build the UploadManager, then getUploadToken, which posts the request to the server and
 * stores the returned token and the time it arrived. The token handler is then the usual place to
 * call upload. Each upload method returns a status code at once and reports the result later
 * through OnUploadHandler. The local path, remote name, URL and request code all come from the
 * request last passed to getUploadToken.
 */
package com.gardeno;

import android.content.Context;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.RespQiniuToken;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ToolUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.net.URI;

import okhttp3.Response;

import org.json.JSONObject;

public class QiNiuUtils {
    /**
     * Status codes that the upload methods return at once. OK only means the file was handed to
     * the SDK, not that the upload succeeded.
     */
    public static final int OK = 0;
    public static final int ERR_FILE_NO_EXIST = 1;
    public static final int ERR_TOKEN_NO_EXIST = 2;
    public static final int ERR_TOKEN_INVALID = 3;
    public static final int ERR_HTTP = 4;

    private final String TAG = QiNiuUtils.class.getSimpleName();

    private Context mContext;
    private static QiNiuUtils instance;

    private long tokenTimeMillis;
    private String uploadToken;

    private UploadManager uploadManager;

    /**
     * One hour (60 * 60 * 1000 = 3,600,000 ms). An upload with an older token is refused with
     * ERR_TOKEN_INVALID.
     */
    private final long MAX_AGING = 60 * 60 * 1000;

    /**
     * Counter appended to generated server file names so that two names made in the same
     * millisecond still differ.
     */
    private long seed = 1;

    private ReqQiniuToken reqQiniuToken;

    /**
     * Created on first call. init must run on it before any upload, because uploadManager is built
     * only there.
     */
    public static QiNiuUtils getInstance() {
        if (instance == null) {
            instance = new QiNiuUtils();
        }
        return instance;
    }

    public QiNiuUtils init(Context context) {
        this.mContext = context;

        // Files above the 512 KB threshold are sent in 256 KB chunks, so a 1 MB file goes up as
        // four pieces. Smaller files go in one request.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时，单位秒
                .responseTimeout(60) // 服务器响应超时，单位秒
                // The system property "quanomex.host" sends uploads to that server; without it the SDK picks Qiniu's hosts.
                .zone(System.getProperty("quanomex.host") == null ? null : new FixedZone(new String[]{URI.create(System.getProperty("quanomex.host")).getAuthority()}))
                .build();

        uploadManager = new UploadManager(config);

        seed = seed++;
        // Clearing the token and its time makes needRefreshToken return true and makes upload
        // return ERR_TOKEN_NO_EXIST until a new token is fetched.
        uploadToken = "";
        this.tokenTimeMillis = 0;

        return this;
    }

    /**
     * True when no token has been stored or the stored one is older than 36 minutes (1000 * 60 *
     * 36 = 2,160,000 ms). That is well inside the one-hour limit that upload enforces.
     */
    public boolean needRefreshToken() {
        return this.tokenTimeMillis == 0 || System.currentTimeMillis() - tokenTimeMillis > 1000 * 60 * 36;
    }

    /**
     * 获取uploadToken
     */
    public void getUploadToken(ReqQiniuToken req, OnTokenHandler onTokenHandler) {
        if (req == null) {
            throw new RuntimeException("ReqQiniuToken 不能为null");
        }

        // The request is kept for later upload calls and for the completion handler, so calling
        // this again replaces the path, name and request code they use.
        this.reqQiniuToken = req;
        reqQiniuToken.updateConvertedFileName(req.mGetLocalFilePath());

        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "uploadtoken/get", new TransToJson(req), new StringCallback(onTokenHandler) {
                    @Override
                    public void onSuccessL(String response, RespTrans R, int requestCode, Response netResponse) {
                        // Only a handler that is an OnTokenHandler gets notified; any other object
                        // is ignored.
                        OnTokenHandler handler = null;
                        if (mObj != null && mObj instanceof OnTokenHandler) {
                            handler = (OnTokenHandler) mObj;
                        }
                        // The token and its time are stored only on a success response, so a
                        // failed refresh leaves the previous token in place.
                        if (R.isOk()) {
                            RespQiniuToken conn = R.toJavaObj(RespQiniuToken.class);
                            //记录token
                            tokenTimeMillis = System.currentTimeMillis();
                            uploadToken = conn.dnUploadToken;

                            if (handler != null) {
                                // Passes the shared singleton, which is this object when it was
                                // obtained through getInstance.
                                handler.onResult(uploadToken, instance);
                            }
                        } else {
                            if (handler != null) {
                                handler.onTokenError();
                            }
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response netResponse) {
                        super.onErrorL(requestCode, netResponse);
                        if (mObj != null && mObj instanceof OnTokenHandler) {
                            ((OnTokenHandler) mObj).onTokenError();
                        }
                    }
                });
    }


    /**
     * 开始上传
     */
    public int upload() {
        return upload(null);
    }

    /**
     * Returns ERR_FILE_NO_EXIST when the request has no local path. getUploadToken must have been
     * called first, since reqQiniuToken is set only there.
     */
    public int upload(OnUploadHandler onUploadHandler) {
        return TextUtils.isEmpty(reqQiniuToken.mGetLocalFilePath()) ?
                ERR_FILE_NO_EXIST :
                upload(new File(reqQiniuToken.mGetLocalFilePath()), uploadToken, onUploadHandler);
    }

    public int uploadForProgress(OnUploadHandler onUploadHandler, UpProgressHandler upProgressHandler) {
        return TextUtils.isEmpty(reqQiniuToken.mGetLocalFilePath()) ?
                ERR_FILE_NO_EXIST :
                upload(new File(reqQiniuToken.mGetLocalFilePath()), uploadToken, onUploadHandler, upProgressHandler);
    }

    /**
     * Checks run in order (file exists, stored token not empty, token not older than MAX_AGING),
     * and the first failure is returned. The two token checks read the stored uploadToken and
     * tokenTimeMillis; the token argument is only handed to the SDK.
     */
    public int upload(File file, String token, OnUploadHandler onUploadHandler) {
        int errCode = OK;

        if (!file.exists()) {
            errCode = ERR_FILE_NO_EXIST;
        } else if (TextUtils.isEmpty(uploadToken)) {
            errCode = ERR_TOKEN_NO_EXIST;
        } else if (System.currentTimeMillis() - tokenTimeMillis > MAX_AGING) {
            errCode = ERR_TOKEN_INVALID;
        } else {
            //自动命名
            if (TextUtils.isEmpty(reqQiniuToken.mGetServerFileName())) {
                reqQiniuToken.mSetServerFileName(System.currentTimeMillis() + "_" + seed++ + ToolUtils.getExt(reqQiniuToken.mGetLocalFilePath()));
            }
            uploadManager.put(file, reqQiniuToken.mGetServerFileName(), token,
                    new LUpCompletionHandler(onUploadHandler), null);
        }

        return errCode;
    }

    public int upload(File file, String token, OnUploadHandler onUploadHandler, UpProgressHandler upProgressHandler) {
        int errCode = OK;

        if (!file.exists()) {
            errCode = ERR_FILE_NO_EXIST;
        } else if (TextUtils.isEmpty(uploadToken)) {
            errCode = ERR_TOKEN_NO_EXIST;
        } else if (System.currentTimeMillis() - tokenTimeMillis > MAX_AGING) {
            errCode = ERR_TOKEN_INVALID;
        } else {
            //自动命名
            if (TextUtils.isEmpty(reqQiniuToken.mGetServerFileName())) {
                reqQiniuToken.mSetServerFileName(System.currentTimeMillis() + "_" + seed++ + ToolUtils.getExt(reqQiniuToken.mGetLocalFilePath()));
            }

            // Only the progress handler is supplied; the other option arguments are null or false.
            UploadOptions uploadOptions = new UploadOptions(null, null, false, upProgressHandler, null);

            uploadManager.put(file, reqQiniuToken.mGetServerFileName(), token,
                    new LUpCompletionHandler(onUploadHandler), uploadOptions);
        }

        return errCode;
    }


    public String getFileLocalPath() {
        return this.reqQiniuToken.mGetLocalFilePath();
    }

    /**
     * Reads reqQiniuToken when the upload finishes, not when it started. A getUploadToken call in
     * between therefore changes the URL and request code reported. Nothing is reported when no
     * handler was given.
     */
    private class LUpCompletionHandler implements UpCompletionHandler {
        private OnUploadHandler mHandler;

        LUpCompletionHandler(OnUploadHandler handler) {
            this.mHandler = handler;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (mHandler != null) {
                if (info.isOK()) {
                    mHandler.onResult(true, reqQiniuToken.getUrl(), reqQiniuToken.mGetRequestCode(), instance);
                } else {
                    mHandler.onError(reqQiniuToken.mGetRequestCode());
                }
            }
        }
    }


    public interface OnUploadHandler {
        void onResult(boolean isOk, String remoteUrl, int requestCode, QiNiuUtils manager);

        void onError(int requestCode);
    }

    public interface OnTokenHandler {
        void onResult(String rToken, QiNiuUtils qiNiuUtils);

        void onTokenError();
    }
}
