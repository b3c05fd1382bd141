/*
 * Search operations for the message box. Each takes a page number and an
 * IBasePresenter.HttpResultListener, through which implementations report the result.
 */
package com.quanomex.Quanomex.biz.i;

import com.quanomex.Quanomex.presenter.i.IBasePresenter;

public interface IMessageBoxSearchBiz {
    void postSearchMostRecentContact(String key, int searchType, int page, IBasePresenter.HttpResultListener listener);

    void postSearchStranger(String key, int searchType, int page, IBasePresenter.HttpResultListener listener);

    void postSearchAnnoyanceContact(int key, String keyWord, int searchType, int page, IBasePresenter.HttpResultListener listener);
}
