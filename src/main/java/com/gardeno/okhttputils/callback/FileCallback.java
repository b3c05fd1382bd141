/*
 * Wraps OkGo's file-download callback so that a finished download goes to onSuccessL. The call
 * also carries the request code fixed when the callback was built.
 */
package com.gardeno.okhttputils.callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback extends com.lzy.okgo.callback.FileCallback {

    protected int requestCode;

    /**
     * With this constructor, requestCode stays 0.
     */
    public FileCallback(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
    }

    public FileCallback(String destFileDir, String destFileName, int requestCode) {
        super(destFileDir, destFileName);
        this.requestCode = requestCode;
    }

    public abstract void onSuccessL(File file, int requestCode, Response response);

    @Override
    public void onSuccess(File file, Call call, Response response) {
        // OkGo's Call is dropped here; only the file, the request code and the response reach
        // onSuccessL.
        onSuccessL(file, requestCode, response);
    }
}
