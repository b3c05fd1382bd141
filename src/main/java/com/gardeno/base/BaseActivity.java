/*
 * Base for the app's activities. It locks portrait orientation, keeps itself as mContext, and
 * offers helpers to start other activities (optionally finishing itself), show toasts, and pad or
 * default strings. A subclass may set model, and onDestroy lets the model release before both
 * references are cleared.
 */
package com.gardeno.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Optional and set by subclasses. Its onDestroy is called when this activity is destroyed.
     */
    protected BaseModel model;
    protected Context mContext;

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止屏幕旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;

    }

    /**
     * The two-argument form already opens the target and finishes this activity.
     */
    public void jumpActivity(Class jumpTo) {
        jumpActivity(jumpTo, null);
        finish();
    }

    public void jumpActivity(Class jumpTo, Bundle bundle) {
        openActivity(jumpTo, bundle);
        finish();
    }

    public void openActivity(Class openActivity) {
        openActivity(openActivity, null);
    }

    public void openActivity(Class openActivity, Bundle bundle) {
        Log.d(TAG, "current activity:" + getClass().getName() + " openActivity:" + openActivity.getName());
        Intent intent = new Intent(mContext, openActivity);
        // A null bundle starts the target with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class openActivity, int typeCode) {
        openActivityForResult(openActivity, typeCode, null);
    }

    public void openActivityForResult(Class openActivity, int typeCode, Bundle bundle) {
        Log.d(TAG, "current activity:" + mContext.getClass().getName() + " openActivity:" + openActivity.getName());
        Intent intent = new Intent(mContext, openActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, typeCode);
    }

    public void makeShortToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        Log.i(TAG, "makeShortToast: " + msg);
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

    @Override
    protected void onDestroy() {
        // The model is released first so it can still reach the activity before the references are
        // dropped.
        if (this.model != null) {
            model.onDestroy();
        }
        model = null;
        mContext = null;
        super.onDestroy();
    }

    /**
     * String.valueOf turns null into "null". So null, the literal text "null" and an empty string
     * all yield defaultValue. For example, defaultValue(null, "-") gives "-" and defaultValue(5,
     * "-") gives "5".
     */
    public String defaultValue(Object check, String defaultValue) {
        String result = String.valueOf(check);

        if (TextUtils.isEmpty(result) || result.equals("null")) {
            result = defaultValue;
        } else {
            Log.i(TAG, "defaultValue: " + result);
        }

        return result;
    }

    /**
     * 补"0"
     *
     * @param src       源字符串
     * @param countSize 最终字符串大小
     */
    protected String addZero(String src, int countSize) {
        // Prepends one "0" per recursive call until the length reaches countSize. For example,
        // ("7", 3) becomes "07" and then "007". Strings already at or past countSize come back
        // unchanged.
        return src.length() < countSize ? addZero("0" + src, countSize) : src;
    }
}
