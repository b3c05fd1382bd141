/*
 * Form for creating or editing one custom tag and saving it to the server. onCreate reads the tag
 * to edit, if any, from the DATA extra, and initView prefills the fields. The save button
 * validates both fields and calls saveTag, which posts the whole updated tag map to user/subitem.
 * Only after the server accepts it does the screen return the tag as its result, update the cached
 * dnExtrKv string and finish; on failure it stays open and shows the error.
 */
package com.quanomex.Quanomex.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqUpdateUserInfo;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class CustomTagInputActivity extends BaseActivity {


    private ImageView activity_back;
    /**
     * Tag being edited, or null when the screen was opened to add one; saveTag uses its key to
     * detect a rename.
     */
    private CustomTag mTag;
    private TextView et_key, et_value;
    private TextView save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tag_input);
        mTag = (CustomTag) getIntent().getSerializableExtra(CustomTagActivity.DATA);
        initView();
    }

    @Override
    protected void initView() {
        activity_back = (ImageView) findViewById(R.id.activity_back);
        activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_key = (TextView) findViewById(R.id.et_key);
        et_value = (TextView) findViewById(R.id.et_value);
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: the key must be non-empty and
                // at most 5 chars, the value non-empty and at most 10. Lengths count UTF-16 chars,
                // so a 6-character key is rejected.
                if (TextUtils.isEmpty(String.valueOf(et_key.getText()))) {
                    makeShortToast("字段名不能为空");
                    return;
                }
                if (String.valueOf(et_key.getText()).length() > 5) {
                    makeShortToast("字段名最多5个字符");
                    return;
                }
                if (TextUtils.isEmpty(String.valueOf(et_value.getText()))) {
                    makeShortToast("字段值不能为空");
                    return;
                }
                if (String.valueOf(et_value.getText()).length() > 10) {
                    makeShortToast("字段值最多10个字符");
                    return;
                }
                CustomTag tag = new CustomTag();
                tag.key = String.valueOf(et_key.getText());
                tag.value = String.valueOf(et_value.getText());
                saveTag(tag);
            }
        });
        if (mTag != null) {
            et_key.setText(mTag.key);
            et_value.setText(mTag.value);
        }
    }

    private void saveTag(final CustomTag tag) {
        ReqUpdateUserInfo req = new ReqUpdateUserInfo();
        req.dnItem = "dnExtrKv";
        Map<String, Object> map = AppConfig.userBean.getExtrKvMap();
        // With no stored map yet, the first tag starts a new one.
        if (map==null) {
            map = new HashMap<>();
        }
        // put overwrites the value of an existing key. When the key was changed, the entry under
        // the key this screen opened with is removed first.
        if (mTag != null && !TextUtils.equals(mTag.key, tag.key)) {
            map.remove(mTag.key);
        }
        map.put(tag.key, tag.value);
        // The full map, not just this tag, is serialized as the new dnExtrKv value, so {"a":"x"}
        // plus tag b=y sends both keys.
        req.dnItemStr = JSONObject.toJSONString(map);
        final Map<String, Object> finalMap = map;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "user/subitem", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    Intent intent = new Intent();
                    intent.putExtra(CustomTagActivity.DATA, tag);
                    // The result carries the tag as entered, which CustomTagActivity merges into
                    // its list.
                    setResult(RESULT_OK, intent);
                    // The cache is written from the same map that was posted, and only on success.
                    AppConfig.userBean.dnExtrKv = JSON.toJSONString(finalMap);
                    finish();
                } else {
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }
}
