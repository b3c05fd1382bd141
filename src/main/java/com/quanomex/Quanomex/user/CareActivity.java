/*
 * Shows a paged, pull-to-refresh list of users returned by the whosawme endpoint for the user id
 * passed in as dirUserId, and opens a profile or a chat when a row is tapped. onCreate builds the
 * views and requests page 1. onRefresh resets page to 1 and onLoadmore advances it, and each then
 * calls getList, whose callback replaces or extends dataSet and hands it to the adapter. The page
 * counter is shared state: failed or empty loads step it back so the next load-more retries the
 * same page.
 */
package com.quanomex.Quanomex.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqSwaMe;
import com.quanomex.Quanomex.bean.RespSwaMe;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.SpannableStringUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.weight.MoodRing;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

public class CareActivity extends BaseActivity implements OnRefreshLoadmoreListener, AdapterView.OnItemClickListener {

    /**
     * 1-based page number sent to the server; only onRefresh, onLoadmore and getList's callback
     * change it.
     */
    private int page = 1;
    private int dirUserId;

    private ImageView back;
    private ListView listView;
    private SmartRefreshLayout mRefreshLayout;

    private CommonAdapter<UserBean> mCommonAdapter;
    private List<UserBean> dataSet = new ArrayList<>();

    /**
     * Month-day hour:minute label for each row's dnTime, which new Date reads as epoch
     * milliseconds.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care);

        // A missing extra yields 0, which is then sent as dnDirUserId.
        dirUserId = getIntent().getIntExtra("dirUserId", 0);

        initView();

        getList();
    }

    private void getList() {
        ReqSwaMe req = new ReqSwaMe();
        req.dnDirUserId = dirUserId;
        req.dnPage = page;
        // Captured so the callback decides whether to clear by the page this request asked for,
        // not by whatever page holds when the response arrives.
        final int requestPage = page;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "whosawme", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Both indicators are ended on every response, since the same callback serves
                // refresh and load-more.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
                if (trans.isOk()) {
                    RespSwaMe resp = trans.toJavaObj(RespSwaMe.class);
                    if (resp!=null&&resp.dnCareList!=null&&resp.dnCareList.size()>0) {
                        // Only a first-page result replaces the list; later pages are appended.
                        if (requestPage==1) {
                            dataSet.clear();
                        }
                        dataSet.addAll(resp.dnCareList);
                        mCommonAdapter.setItems(dataSet);
                    } else if (page>1) {
                        page--;
                    }
                } else {
                    // On a server error the counter is also rolled back, but never below 1.
                    if (page>1) {
                        page--;
                    }
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);

        listView = (ListView) findViewById(R.id.listView);
        mCommonAdapter = new CommonAdapter<UserBean>(this, R.layout.item_swame) {
            @Override
            protected void convert(ViewHolder holder, int position, UserBean item) {
                ImageView avatar_bg = (ImageView) holder.getView(R.id.avatar_bg);

                ImageView avatar = (ImageView) holder.getView(R.id.avatar);

                ImageView level = (ImageView) holder.getView(R.id.level);

                MoodRing mood = (MoodRing) holder.getView(R.id.mood);

                TextView name = (TextView) holder.getView(R.id.name);

                TextView match = (TextView) holder.getView(R.id.match);

                item.displayAvatarBg(avatar_bg);
                item.displayAvatar(avatar, CareActivity.this, item.dnHeadSwitch==1);
                item.displayLevel(level);
                item.displayMoodRing(mood);
                item.displayUserName(name, false);

                holder.setText(R.id.time, mFormat.format(new Date(item.dnTime)));
                // A zero or negative percent shows a placeholder that differs for users and other
                // entries; a positive value such as 85 renders as a blue "85%" followed by a grey
                // " 匹配".
                if (item.dnMatchPer<=0) {
                    if (item.isUser()) {
                        match.setText("未知");
                    } else {
                        match.setText("无匹配");
                    }
                } else {
                    SpannableStringBuilder str = SpannableStringUtils.getBuilder(item.dnMatchPer + "%", CareActivity.this).setForegroundColor(Color.parseColor("#50b4ff"))
                            .append(" 匹配").setForegroundColor(Color.parseColor("#bdbdbd"))
                            .create();
                    match.setText(str);
                }
            }
        };
        listView.setAdapter(mCommonAdapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Optimistic increment; getList's callback undoes it when the page comes back empty or
        // fails.
        page++;
        getList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        getList();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes into dataSet, the same list last handed to the adapter.
        UserBean userBean = dataSet.get(position);
        int userId = userBean.dnUserId;
        if (userBean.isUser()) {//点击的是用户
            // Users open their profile, tagged with from_type 2.
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("from_type", 2);
            startActivity(intent);
        } else {
            // Non-user entries open a chat: the target and both identity values are stored in
            // MyApplication globals, and checkUserCard runs before ChatActivity is started.
            MyApplication.chatTo = userBean.dnUserId;
            MyApplication.chatToUser = userBean;
            MyApplication.getInstance().myIdentity = 0;
            MyApplication.getInstance().otherIdentity = 0;
            ChatUtils.checkUserCard();
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("chatRelationship", 1);
            startActivity(intent);
        }
    }

}
