/*
 * Presenter lifecycle calls, plus a callback for HTTP success with the parsed response, or for
 * failure with a message.
 */
package com.quanomex.Quanomex.presenter.i;

import com.gardeno.fastjson.RespTrans;

public interface IBasePresenter {
    void start();

    void pause();

    void destory();

    interface HttpResultListener {
        void onSuccess(String okString, RespTrans respTrans);

        void onFail(String erroMsg);
    }
}
