package com.gardeno.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base for portrait-only activities that host fragments. A BaseFragmentActivityModel placed in
 * model is destroyed together with the activity.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    protected final String TAG = this.getClass().getSimpleName();
    protected BaseFragmentActivityModel model;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        if (model != null) {
            model.onDestroy();
        }
        model = null;
        mContext = null;
        super.onDestroy();
    }
}
