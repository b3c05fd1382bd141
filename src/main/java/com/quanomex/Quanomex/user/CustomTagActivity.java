/*
 * Lists the current user's custom profile tags and lets them be added, edited or deleted. Tags
 * come from AppConfig.userBean. Adding, or tapping a row, opens CustomTagInputActivity, which
 * saves to the server itself and returns the saved tag to onActivityResult, where tags is patched
 * and re-sent to the adapter. Swipe-deleting posts the whole tag map minus that key to
 * user/subitem, and only on success updates the list and the cached dnExtrKv string. Each path
 * updates both tags and the adapter so that rows match the positions the click handlers read.
 */
package com.quanomex.Quanomex.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqUpdateUserInfo;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.SizeUtil;
import com.gardeno.weight.swipemenulistview.SwipeMenu;
import com.gardeno.weight.swipemenulistview.SwipeMenuCreator;
import com.gardeno.weight.swipemenulistview.SwipeMenuItem;
import com.gardeno.weight.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class CustomTagActivity extends BaseActivity {
    /**
     * Extra key under which a CustomTag is passed to and returned from the input screen.
     */
    public static final String DATA = "data";

    /**
     * Shared request code for both adding and editing; onActivityResult handles both the same way.
     */
    private static final int REQ_ADD = 1000;

    private List<CustomTag> tags = new ArrayList<>();
    private ImageView activity_back;
    private TextView add;
    private SwipeMenuListView mSwipeMenuListView;
    private CommonAdapter<CustomTag> mCommonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tag);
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

        add = (TextView) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {//添加
            @Override
            public void onClick(View v) {
                // The limit counts entries in the stored tag map: with 5 already present the input
                // screen is not opened, and a null map counts as none.
                Map<String, Object> map = AppConfig.userBean.getExtrKvMap();
                if (map != null && map.size() >= 5) {
                    makeShortToast("最多只能添加5个自定义标签");
                    return;
                }
                Intent intent = new Intent(CustomTagActivity.this, CustomTagInputActivity.class);
                startActivityForResult(intent, REQ_ADD);
            }
        });

        mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.listview);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        CustomTagActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f6f7f9")));
                // set item width
                deleteItem.setWidth(SizeUtil.dp2px(68));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                deleteItem.setTxtPaddingTop(5);
                // set item title font color
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                deleteItem.setBackground(R.color.cmbkb_dark_red);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        mSwipeMenuListView.setMenuCreator(creator);
        // listener item click event
        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row leaves tags, and the adapter is refreshed, only after the server
                // accepts the removal.
                CustomTag tag = tags.get(position);
                removeTag(tag);
                return true;
            }
        });
        mCommonAdapter = new CommonAdapter<CustomTag>(CustomTagActivity.this, R.layout.item_custom_tag) {
            @Override
            protected void convert(ViewHolder holder, int position, CustomTag item) {
                holder.setText(R.id.key, item.key);
                holder.setText(R.id.value, item.value);
            }
        };
        mSwipeMenuListView.setAdapter(mCommonAdapter);
        mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击修改
                // The existing tag is passed so the input screen can prefill it and drop its old
                // key if it is renamed.
                CustomTag tag = tags.get(position);
                Intent intent = new Intent(CustomTagActivity.this, CustomTagInputActivity.class);
                intent.putExtra(DATA, tag);
                startActivityForResult(intent, REQ_ADD);
            }
        });
        // Replaces the initial empty list; this same object is then given to the adapter, and row
        // positions index into it.
        tags = AppConfig.userBean.getUserCustomTag();
        mCommonAdapter.setItems(tags);
    }


    private void removeTag(final CustomTag tag) {
        ReqUpdateUserInfo req = new ReqUpdateUserInfo();
        // dnItem names the profile field being set and dnItemStr carries its full new value: the
        // whole map serialized to JSON, not just the removed key.
        req.dnItem = "dnExtrKv";
        Map<String, Object> map = AppConfig.userBean.getExtrKvMap();
        // The key is taken out of the map before sending, so {a:1,b:2} minus a is posted as
        // {"b":2}.
        map.remove(tag.key);
        req.dnItemStr = JSONObject.toJSONString(map);
        final Map<String, Object> finalMap = map;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "user/subitem", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    // CustomTag does not override equals, so this removes that exact object.
                    tags.remove(tag);
                    mCommonAdapter.setItems(tags);
                    // The cached dnExtrKv string is updated only after the server accepted the map
                    // that was sent.
                    AppConfig.userBean.dnExtrKv = JSON.toJSONString(finalMap);
                } else {
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_ADD) {
            // Backing out of the input screen gives no OK result and leaves the list untouched.
            if (resultCode == RESULT_OK && data != null) {
                CustomTag customTag = (CustomTag) data.getSerializableExtra(DATA);
                // an edited tag replaces the entry with the same key, or the entry under its old
                // key, which the save dropped from the stored map
                if (customTag != null && customTag.key != null) {
                    Map<String, Object> map = AppConfig.userBean.getExtrKvMap();
                    // Walks backwards so removing an element does not shift the indexes still to
                    // visit. For example, renaming a to b leaves the map holding only b, so the
                    // row for a fails containsKey and is removed before the new tag is appended.
                    for (int i = tags.size() - 1; i >= 0; i--) {
                        CustomTag old = tags.get(i);
                        if (old != null && (customTag.key.equals(old.key) || !map.containsKey(old.key))) {
                            tags.remove(i);
                        }
                    }
                }
                // The saved tag goes to the end of the list, so an edited tag moves to the last
                // row.
                tags.add(customTag);
                mCommonAdapter.setItems(tags);
            }
        }
    }
}
