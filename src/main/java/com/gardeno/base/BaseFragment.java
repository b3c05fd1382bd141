/*
 * Base for fragments that implement IFragment. It provides toast helpers using the fragment's
 * context, a runtime permission check and request, and a cached reference to the host activity.
 */
package com.gardeno.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment implements IFragment {

    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Set in onActivityCreated; null before then.
     */
    public Activity mActivity;


    public void makeShortToast(String msg) {//定义自己的Toast方法
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void makeShortToast(int resourseId) {
        makeShortToast(getContext().getString(resourseId));
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-reads getActivity until it is non-null, so mActivity is set once this method returns.
        while (mActivity==null){
            mActivity=getActivity();
        }
    }

    public void makeLongToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void makeLongToast(int resourseId) {
        makeLongToast(getContext().getString(resourseId));
    }

    public boolean checkPermission(String permission) {
        return (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    public void requestPermission(String[] permission, int code) {
        // Uses the fragment's requestPermissions, so the result arrives in this fragment's
        // onRequestPermissionsResult with the given code.
        requestPermissions(permission, code);
    }

}
