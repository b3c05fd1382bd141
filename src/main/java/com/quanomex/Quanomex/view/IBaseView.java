/*
 * Base contract a presenter-driven view implements: presenter binding, progress dialog, toast.
 */
package com.quanomex.Quanomex.view;

public interface IBaseView<T> {
    void setPresenter(T presenter);

    void showProgressDialog(String msg);

    void dismissProgressDialog();

    void showToast(String msg);
}
