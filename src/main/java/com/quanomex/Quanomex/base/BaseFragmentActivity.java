/*
 * Base for the app's fragment activities. Each instance adds itself to MyApplication.activityCach
 * and sets itself as MyApplication.currentActivity on create, then leaves the list on destroy, so
 * the application can reach open screens. It also reports resume and pause to MobclickAgent and
 * wraps the support-library permission check and request.
 */
package com.quanomex.Quanomex.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.main.MainFragmentModel;
import com.umeng.analytics.MobclickAgent;

/**
 * FragmentActivity的基类
 */

public class BaseFragmentActivity extends com.gardeno.base.BaseFragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 把打开的activity 添加进来
        MyApplication.activityCach.add(this);
        // Each newly created activity overwrites currentActivity; onDestroy leaves it unchanged.
        MyApplication.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // 结束前删除这个activity
        if (MyApplication.activityCach.contains(this)) {
            MyApplication.activityCach.remove(this);
        }
        super.onDestroy();
    }

    /**
     * 检查是否拥有权限
     *
     * @param permission 权限常量
     * @return 返回是否拥有权限
     */
    public boolean checkPermission(String permission) {
        // ContextCompat lets the same check run on API levels before runtime permissions, where
        // manifest-granted permissions report PERMISSION_GRANTED.
        boolean hasPermission = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    /**
     * 请求权限
     *
     * @param permissions 权限常量Array
     * @param code        requestCode
     */
    public void requestPermission(String permissions[], int code) {
        // The user's answer arrives in onRequestPermissionsResult with the same code.
        ActivityCompat.requestPermissions(this, permissions, code);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (MainFragmentModel.payOrderView != null && MainFragmentModel.payOrderView.isShowing()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics SDK sees when this activity is
        // in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
