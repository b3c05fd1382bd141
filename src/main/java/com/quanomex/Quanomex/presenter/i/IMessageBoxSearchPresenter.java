/*
 * Adds the two search requests and result-click handling to the presenter lifecycle.
 */
package com.quanomex.Quanomex.presenter.i;

public interface IMessageBoxSearchPresenter extends IBasePresenter {
    void postSearchMostRecentContact();

    void postSearchStranger();

    void onResultItemClick(int position);
}
