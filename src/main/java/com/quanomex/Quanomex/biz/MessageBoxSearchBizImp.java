/*
 * Runs message-box searches as JSON POSTs to paths under Services.SERVER_URL.
 * postSearchMostRecentContact and postSearchAnnoyanceContact each build a request from their
 * arguments. They add the token and user id from AppConfig.userBean, which must be non-null, and
 * fix the page size at 10. Each response goes to the listener: onSuccess with the raw body and
 * parsed RespTrans when trans.isOk(), or otherwise onFail with trans.errMsg.
 */
package com.quanomex.Quanomex.biz;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.bean.ReqSearchAreaElements;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.ReqMessageBoxSearch;
import com.quanomex.Quanomex.biz.i.IMessageBoxSearchBiz;
import com.quanomex.Quanomex.presenter.i.IBasePresenter;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import okhttp3.Response;

public class MessageBoxSearchBizImp implements IMessageBoxSearchBiz {
    @Override
    public void postSearchMostRecentContact(String key, int searchType, int page, final IBasePresenter.HttpResultListener listener) {

        ReqMessageBoxSearch reqMessageBoxSearch = new ReqMessageBoxSearch();
        reqMessageBoxSearch.dnContent = key;
        reqMessageBoxSearch.dnPage = page;
        // Only the page number varies between calls. Each page holds 10 results, so page 2 asks
        // for the second block of ten.
        reqMessageBoxSearch.dnPageSize = 10;
        reqMessageBoxSearch.dnSearchFor = searchType;
        reqMessageBoxSearch.dnToken = AppConfig.userBean.dnToken;
        reqMessageBoxSearch.dnUserId = AppConfig.userBean.dnUserId;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "user/search", new TransToJson(reqMessageBoxSearch), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // A response the server marks as not OK still arrives here, so both outcomes reach
                // the listener from this one callback.
                if (trans.isOk()) {
                    listener.onSuccess(s, trans);
                } else {
                    listener.onFail(trans.errMsg);
                }
            }
        });
    }

    @Override
    public void postSearchStranger(String key, int searchType, int page, final IBasePresenter.HttpResultListener listener) {

    }

    @Override
    public void postSearchAnnoyanceContact(int key, String keyWord, int searchType, int page, final IBasePresenter.HttpResultListener listener) {
        ReqSearchAreaElements req = new ReqSearchAreaElements();
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        // The int key is sent as its decimal text in areas. For example, 5 becomes "5".
        req.areas = key + "";
        req.dnPage = page;
        req.dnPageSize = 10;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "areaelements", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    listener.onSuccess(s, trans);
                } else {
                    listener.onFail(trans.errMsg);
                }
            }
        });
    }

}
