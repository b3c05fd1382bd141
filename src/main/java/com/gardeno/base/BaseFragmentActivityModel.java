/*
 * Base for logic objects attached to a BaseFragmentActivity. It holds the activity given at
 * construction and shows toasts through it. Subclasses supply uiCreated and onDestroy, and the
 * toast helpers need mContext to be non-null.
 */
package com.gardeno.base;

import android.widget.Toast;

public abstract class BaseFragmentActivityModel {

    protected final String TAG = getClass().getName();
    protected BaseFragmentActivity mContext;

    protected abstract void onDestroy();

    public BaseFragmentActivityModel(BaseFragmentActivity context) {
        this.mContext = context;
    }

    public abstract void uiCreated();

    public void makeShortToast(String msg) {//定义自己的Toast方法
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void makeShortToast(int resourseId) {
        makeShortToast(mContext.getString(resourseId));
    }

    public void makeLongToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    public void makeLongToast(int resourseId) {
        makeLongToast(mContext.getString(resourseId));
    }
}
