/*
 * Base for logic objects tied to a BaseFragment that also act as its click listeners. They start
 * activities and show toasts through the fragment and its host activity. The fragment must
 * therefore be attached whenever these helpers run, since getActivity supplies the context.
 */
package com.gardeno.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public abstract class BaseFragmentModel implements View.OnClickListener {

    protected final String TAG = getClass().getName();
    protected BaseFragment mFragment;

    @Override
    public abstract void onClick(View v);

    public BaseFragmentModel(BaseFragment fragment) {
        this.mFragment = fragment;

    }

    public void openActivity(Class openActivity) {
        openActivity(openActivity, null);
    }

    public void openActivity(Class openActivity, Bundle bundle) {
        Log.d(TAG, "current activity:" + mFragment.getClass().getName() + " openActivity:" + openActivity.getName());
        Intent intent = new Intent(mFragment.getActivity(), openActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started through the fragment rather than the activity.
        mFragment.startActivity(intent);
    }

    public void openActivityForResult(Class openActivity, int typeCode) {
        openActivityForResult(openActivity, typeCode, null);
    }

    public void openActivityForResult(Class openActivity, int typeCode, Bundle bundle) {
        // Logs this model's class name as the current one, not the fragment's.
        Log.d(TAG, "current activity:" + TAG + " openActivity:" + openActivity.getName());
        Intent intent = new Intent(mFragment.getActivity(), openActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started through the fragment, so the result returns to the fragment's onActivityResult
        // with typeCode as the request code.
        mFragment.startActivityForResult(intent, typeCode);
    }

    public void makeShortToast(String msg) {//定义自己的Toast方法
        Toast.makeText(mFragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void makeShortToast(int resourseId) {
        makeShortToast(mFragment.getString(resourseId));
    }

    public void makeLongToast(String msg) {
        Toast.makeText(mFragment.getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    public void makeLongToast(int resourseId) {
        makeLongToast(mFragment.getString(resourseId));
    }
}
