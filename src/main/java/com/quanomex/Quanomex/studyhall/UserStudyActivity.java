/*
 * Shows a paged list of blog posts for the user whose id arrives in the intent, with
 * pull-to-refresh and load-more driving requests to the myfriendsblog endpoint in pages of 10.
 * Each response is appended to list, which StudyHallAdapter displays, and page is rolled back when
 * a load-more attempt fails or returns nothing. The adapter also receives a StudyAlertDialog and
 * is unregistered when the activity is destroyed.
 */
package com.quanomex.Quanomex.studyhall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqBlogList;
import com.quanomex.Quanomex.bean.RespStudyList;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class UserStudyActivity extends BaseActivity implements OnRefreshLoadmoreListener, View.OnClickListener {

    private ImageView back;
    private TextView title;
    private SmartRefreshLayout mSmartRefreshLayout;
    private ListView mListView;
    private StudyHallAdapter adapter;
    private List<StudyBlogBean> list = new ArrayList<>();
    /**
     * One-based number of the page being requested; refresh resets it to 1 and load-more raises it
     * before requesting.
     */
    private int page = 1;
    private int dirUserid;
    private StudyAlertDialog privatePhotoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_study);
        // Defaults to 0 when the extra is missing; the value is sent as dnDirUserId on every
        // request.
        dirUserid = getIntent().getIntExtra("userId", 0);
        initView();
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
        title = (TextView) findViewById(R.id.title);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        //私照弹窗
        privatePhotoDialog = new StudyAlertDialog(this, this);
        adapter = new StudyHallAdapter(this, list,privatePhotoDialog);
        mListView.setAdapter(adapter);

        prepareData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is advanced before the request, so the request asks for the next page.
        page++;
        prepareData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        prepareData();
    }

    private void prepareData() {
        ReqBlogList req = new ReqBlogList();
        req.tabId = -1;
        req.orderBy = 0;
        req.dnPage = page;
        // The callback runs later, when page may already have changed, so this copy records which
        // page the response belongs to.
        final int requestPage = page;
        req.dnPageSize = 10;
        req.dnDirUserId = dirUserid;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "myfriendsblog", new TransToJson(req), new StringCallback(TAG) {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Both indicators are closed whatever the outcome, since either a refresh or a
                // load-more may have started this request.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
                if (trans.isOk()) {
                    RespStudyList resp = trans.toJavaObj(RespStudyList.class);
                    // A first-page response replaces the list, so a refresh drops the old posts
                    // before the new ones are appended.
                    if (requestPage == 1) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (resp.dnBlogList != null && resp.dnBlogList.size() > 0) {
                        list.addAll(resp.dnBlogList);
                        adapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        page--;
                    }
                } else if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
                // On network failure page is rolled back the same way, with page 1 kept as the
                // floor.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(MyApplication.getInstance(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unRegister();
    }
}
