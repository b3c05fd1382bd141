/*
 * Base for the logic objects behind a BaseActivity that also handle its clicks. It holds the
 * activity given at construction and uses it to start activities (optionally finishing it), show
 * toasts and finish it. onDestroy, which BaseActivity calls on destroy, clears that reference, so
 * none of these helpers may run afterwards.
 */
package com.gardeno.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public abstract class BaseModel implements View.OnClickListener {

    protected final String TAG = getClass().getName();
    protected BaseActivity mContext;

    @Override
    public abstract void onClick(View v);

    public BaseModel(BaseActivity context) {
        this.mContext = context;
    }

    public abstract void uiCreated();


    public void jumpActivity(Class jumpTo) {
        // Unlike BaseActivity, this passes an empty Bundle instead of null, so the intent always
        // receives extras, even if they are empty.
        jumpActivity(jumpTo, new Bundle());
    }

    public void jumpActivity(Class jumpTo, Bundle bundle) {
        openActivity(jumpTo, bundle);
        // The target is started before the current activity is finished.
        Log.e(TAG, "kill activity:" + mContext.getClass().getName());
        mContext.finish();
    }

    public void openActivity(Class openActivity) {
        openActivity(openActivity, new Bundle());
    }

    public void openActivity(Class openActivity, Bundle bundle) {
        Log.e(TAG, "current activity:" + mContext.getClass().getName() + " openActivity:" + openActivity.getName());
        Intent intent = new Intent(mContext, openActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mContext.startActivity(intent);
    }

    public void openActivityForResult(Class openActivity, int typeCode) {
        openActivityForResult(openActivity, typeCode, null);
    }

    public void openActivityForResult(Class openActivity, int typeCode, Bundle bundle) {
        Log.e(TAG, "current activity:" + mContext.getClass().getName() + " openActivity:" + openActivity.getName());
        Intent intent = new Intent(mContext, openActivity);
        // A null bundle starts the target with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mContext.startActivityForResult(intent, typeCode);
    }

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

    public void finish() {
        Log.e(TAG, "finish: ");
        mContext.finish();

    }

    protected void onDestroy() {
        this.mContext = null;
    }
}
