package com.quanomex.Quanomex.base;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quanomex.Quanomex.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's activities: the helpers of com.gardeno.base.BaseActivity plus the open-activity
 * bookkeeping, runtime permissions and the keyboard-outside-touch check.
 */
public abstract class BaseActivity extends com.gardeno.base.BaseActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.activityCach.add(this);
        MyApplication.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        MyApplication.activityCach.remove(this);
        super.onDestroy();
    }

    /** True only when the permission is granted. */
    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer arrives in onRequestPermissionsResult with the same code. */
    public void requestPermission(String[] permissions, int code) {
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    /**
     * True when v is an EditText and the touch falls outside its bounds on screen, so the soft
     * keyboard should be hidden.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /** Shows a non-cancelable-by-touch progress dialog with content as its message. */
    public void showProgressDialog(String content) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(content);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
