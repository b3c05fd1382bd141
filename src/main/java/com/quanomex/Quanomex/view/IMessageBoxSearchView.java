/*
 * Contract for a search screen's view. It exposes the current page, search type and search key as
 * inputs, and accepts recent-contact and stranger user lists as results. It also lets callers hide
 * the hot tag, show the empty state, stop loading and toggle refresh and load-more.
 */
package com.quanomex.Quanomex.view;

import android.app.Activity;

import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.presenter.i.IMessageBoxSearchPresenter;

import java.util.List;

public interface IMessageBoxSearchView extends IBaseView<IMessageBoxSearchPresenter> {
    int getPage();

    Activity getContext();

    int getSearchType();

    void updateMostRecentContactResult(List<UserBean> userBeens);

    void updateStrangerResult(List<UserBean> userBeens);

    void hideHotTag();

    void showEmptyView(boolean show);

    String getKey();

    void stopLoading();

    void enableLoadMore(boolean enable);

    void enableRefresh(boolean enable);
}
