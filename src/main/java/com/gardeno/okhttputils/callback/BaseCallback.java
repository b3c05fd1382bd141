/*
 * Base for OkGo callbacks that adds a request code and a Handler field for subclasses to use.
 */
package com.gardeno.okhttputils.callback;

import android.os.Handler;

import com.lzy.okgo.callback.AbsCallback;

public abstract class BaseCallback<T> extends AbsCallback<T> {

    protected int     requestCode;
    protected Handler mCallbackHandler;

}
