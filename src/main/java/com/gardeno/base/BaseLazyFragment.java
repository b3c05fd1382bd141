/*
 * Fragment that calls lazyLoad each time it becomes visible to the user while attached, tracking
 * visibility through setUserVisibleHint.
 */
package com.gardeno.base;

import android.util.Log;

//懒加载Fragment
public abstract class BaseLazyFragment extends BaseFragment {
    //_isVisible:Fragment是否可见
    private boolean _isVisible;
    protected boolean isPrepared;

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, "setUserVisibleHint: " + isVisibleToUser);
        _isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        // A null context means the fragment is not attached yet, so a hint that arrives before
        // attach loads nothing. Otherwise lazyLoad runs again every time the fragment becomes
        // visible.
        if (getContext() != null && _isVisible) {
            Log.i(TAG, "onVisible: lazyLoad");
            lazyLoad();
        }
    }

    protected void onInvisible() {
    }

    public boolean isVisibleToUser() {
        return _isVisible;
    }
}
