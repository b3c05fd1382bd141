/*
 * Handles clicks on the checklist rows and the submit button, and sends the final review
 * submission. Row ids 0 to 4 open the matching section screen for a result, with the same number
 * as the request code, which the activity uses to update that entry. submitGuider checks the
 * required entries and the uploaded photo before posting. On success it stores the verify state in
 * preferences and opens the submitted screen.
 */
package com.quanomex.Quanomex.verify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqGuiderVerifyBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.base.BaseModel;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import okhttp3.Response;

public class VerifyGuiderModel extends BaseModel {
    private VerifyGuiderActivity activity;
    private SharedPreferences sharedPreferences;

    public VerifyGuiderModel(VerifyGuiderActivity context) {
        super(context);
        activity = context;
        // Uses the private "user" preferences file, which the submit callback writes to.
        sharedPreferences = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Override
    public void uiCreated() {
    }


    @Override
    public void onClick(View v) {
        // menu item views carry their MenuItem id as view id
        switch (v.getId()) {
            case 0:
                openActivityForResult(VerifyGuiderVerifiedActivity.class, 0);
                break;
            case 1:
                openActivityForResult(VerifyBaseInfoActivity.class, 1);
                break;
            case 2:
                openActivityForResult(VerifyJobActivity.class, 2);
                break;
            case 3:
                openActivityForResult(VerifyEducationActivity.class, 3);
                break;
            case 4:
                openActivityForResult(VerifyOtherActivity.class, 4);
                break;
            case R.id.verify_guider_submit:
                submitGuider();
                break;
            default:
                break;
        }
    }

    protected void submitGuider() {
        // Validation runs in order: the required entries, then the photo tag, then login. The
        // first failure shows a toast and stops.
        for (VerifyGuiderActivity.MenuItem menuItem : activity.checkMenuItems)
            if (!menuItem.checked) {
                makeShortToast("信息填写不完整");
                return;
            }
        if (activity.show_img.getTag() == null || TextUtils.isEmpty(TextUtils.StringValueOf(activity.show_img.getTag())))
            makeShortToast("请拍照并上传真实性承诺");
        else {
            // Builds the request from a bare Object; only the user id and token are set on it
            // here.
            ReqGuiderVerifyBean reqbean = new ReqGuiderVerifyBean(new Object());
            UserBean userBean = AppConfig.userBean;
            if (userBean == null) makeShortToast("未获取到登录信息");
            else {
                reqbean.dnUserId = userBean.dnUserId;
                reqbean.dnToken = userBean.dnToken;
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subtoverify", new TransToJson(reqbean), new SubmitStringCallback());
            }
        }
    }

    private class SubmitStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (!trans.isOk()) {
                makeShortToast("提交失败");
                return;
            }
            // commit writes synchronously before the next screen opens.
            sharedPreferences.edit().putString("verifyGuider", MyApplication.verifyGuider).commit();
            Bundle bundle = new Bundle();
            // Passes the result of soulInfoCommited to the next screen as its "update" flag.
            bundle.putBoolean("update",AppConfig.userBean.soulInfoCommited());
            jumpActivity(VerifyGuiderSubmitActivity.class, bundle);
        }
    }
}
