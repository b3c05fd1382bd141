/*
 * Lists the users muted in one live room, identified by the "tvId" extra, through a
 * pull-to-refresh list with paging. initData loads page 1 and replaces the list, while
 * loadMoreData appends the next page. Both post a ReqShutupList to "prohibitlist" and close both
 * refresh indicators when they finish. The list sits in two places, the adapter and bannedList.
 * Unmuting a row makes two calls in a row, and the row leaves both the list and the view only
 * after both succeed.
 */
package com.quanomex.Quanomex.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.live.adapter.BannedListAdapter;
import com.quanomex.Quanomex.live.req.ReqAllShutup;
import com.quanomex.Quanomex.live.req.ReqShutup;
import com.quanomex.Quanomex.live.req.ReqShutupList;
import com.quanomex.Quanomex.live.resp.RespBannedList;
import com.gardeno.base.BaseActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class BannedListActivity extends BaseActivity {

    private ListView mLv_banned_list;
    private SmartRefreshLayout mSrl_ban_list;
    /**
     * 1-based number of the page last requested; refresh resets it to 1.
     */
    private int page=1;
    private BannedListAdapter bannedListAdapter;
    private List<RespBannedList.DnJurlistBean> bannedList;
    /**
     * Room id read from the "tvId" extra; -1 when the extra is missing.
     */
    private int tvId;
    private TextView mTv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_list);

        initView();

        initData();

        initListener();
    }

    private void initListener() {
        bannedListAdapter.setOnJiejinListener(new BannedListAdapter.OnJiejinListener() {
            @Override
            public void onJiejin(final int position) {
                // The row is captured once, at tap time, so later callbacks refer to that object
                // rather than to a position.
                final RespBannedList.DnJurlistBean bean=bannedList.get(position);
                ReqAllShutup reqAllShutup=new ReqAllShutup();
                reqAllShutup.dnToken=AppConfig.userBean.dnToken;
                reqAllShutup.dnUserId=AppConfig.userBean.dnUserId;
                reqAllShutup.dnTVId=tvId;
                // First call: "imallprohibittalk" with only the caller and the room. The second
                // call starts only if this one reports ok.
                OkHttpUtils
                        .getInstance()
                        .postJson(Services.SERVER_URL + "imallprohibittalk", new TransToJson(reqAllShutup), new StringCallback() {
                            @Override
                            public void onSuccessL(String data, RespTrans trans, int requestCode, Response response) {
                                if (trans.isOk()){
                                    // RESULT_OK is set once the first call succeeds, before the
                                    // second one answers.
                                    setResult(Activity.RESULT_OK);
                                    ReqShutup reqShutup=new ReqShutup();
                                    reqShutup.dnToken=AppConfig.userBean.dnToken;
                                    reqShutup.dnUserId=AppConfig.userBean.dnUserId;
                                    reqShutup.dnTvId=tvId;
                                    // The row captured at tap time is used inside the callbacks.
                                    reqShutup.dnAUserId=bean.dnUserId;
                                    OkHttpUtils
                                            .getInstance()
                                            .postJson(Services.SERVER_URL + "iprohibittalk", new TransToJson(reqShutup), new StringCallback() {
                                                @Override
                                                public void onSuccessL(String data, RespTrans trans, int requestCode, Response response) {
                                                    if (trans.isOk()){
                                                        Toast.makeText(BannedListActivity.this,bean.dnNickName+"已被解禁",Toast.LENGTH_SHORT).show();
                                                        // Removing by object drops the tapped row even if
                                                        // positions shifted while the calls were pending.
                                                        bannedList.remove(bean);
                                                        bannedListAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });

                                }
                            }
                        });
            }
        });

        mSrl_ban_list.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh always goes back to page 1 and reloads through initData, which replaces
                // the list.
                page=1;
                initData();
            }
        });

        mSrl_ban_list.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number is raised before the request. Example: from page 1 this asks for
                // page 2, and if that fails, onErrorL puts it back to 1.
                page++;
                loadMoreData();
            }
        });
    }

    private void loadMoreData() {
        ReqShutupList reqShutupList=new ReqShutupList();
        reqShutupList.dnPage=page;
        reqShutupList.dnToken=AppConfig.userBean.dnToken;
        reqShutupList.dnUserId=AppConfig.userBean.dnUserId;
        reqShutupList.dnTVId=tvId;
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "prohibitlist", new TransToJson(reqShutupList), new StringCallback() {
                    @Override
                    public void onSuccessL(String data, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()){
                            RespBannedList respBannedList = trans.toJavaObj(RespBannedList.class);
                            // An empty page adds nothing but keeps the raised page number, so the
                            // next load asks for the page after it.
                            if (respBannedList!=null&&respBannedList.dnJurlist!=null&&respBannedList.dnJurlist.size()>0){
                                bannedListAdapter.addData(respBannedList.dnJurlist);
                                bannedList.addAll(respBannedList.dnJurlist);
                            }
                       }
                        // Both indicators are finished whatever the result, so neither spinner is
                        // left running.
                        mSrl_ban_list.finishLoadmore();
                        mSrl_ban_list.finishRefresh();
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        // Undoing the increment means the failed page is asked for again on the
                        // next load.
                        page--;
                        mSrl_ban_list.finishLoadmore();
                        mSrl_ban_list.finishRefresh();
                    }
                });
    }

    private void initData() {
        Intent intent = getIntent();
        // The room id is read again on each call, including every refresh.
        tvId = intent.getIntExtra("tvId",-1);
        // Without a room id the method shows a toast and sends no request.
        if (tvId==-1){
            makeShortToast("数据异常，请退出重试");
            return;
        }
        ReqShutupList reqShutupList=new ReqShutupList();
        reqShutupList.dnPage=page;
        reqShutupList.dnToken=AppConfig.userBean.dnToken;
        reqShutupList.dnUserId=AppConfig.userBean.dnUserId;
        reqShutupList.dnTVId= tvId;
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "prohibitlist", new TransToJson(reqShutupList), new StringCallback() {
                    @Override
                    public void onSuccessL(String data, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()){
                            RespBannedList respBannedList = trans.toJavaObj(RespBannedList.class);
                            if (respBannedList!=null&&respBannedList.dnJurlist!=null&&respBannedList.dnJurlist.size()>0){
                                bannedListAdapter.setData(respBannedList.dnJurlist);
                                // bannedList and the adapter now hold the same list from the
                                // response.
                                bannedList=respBannedList.dnJurlist;
                                mTv_empty.setVisibility(View.GONE);
                            }else{
                                // A fresh empty list replaces the old rows in both places, and the
                                // empty-state text is shown.
                                ArrayList<RespBannedList.DnJurlistBean> empty=new ArrayList<>();
                                bannedList=empty;
                                bannedListAdapter.setData(empty);
                                mTv_empty.setVisibility(View.VISIBLE);
                            }
                        }
                        mSrl_ban_list.finishLoadmore();
                        mSrl_ban_list.finishRefresh();
                    }

                    // On error the current rows stay as they were; only the indicators are closed.
                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        mSrl_ban_list.finishLoadmore();
                        mSrl_ban_list.finishRefresh();
                    }
                });
    }

    protected void initView() {
        mLv_banned_list = (ListView) findViewById(R.id.lv_banned_list);
        mSrl_ban_list = (SmartRefreshLayout) findViewById(R.id.srl_ban_list);
        bannedListAdapter=new BannedListAdapter(this);
        mLv_banned_list.setAdapter(bannedListAdapter);
        mTv_empty = (TextView) findViewById(R.id.tv_empty);
        // This screen sets the empty-state message in code rather than taking it from the layout.
        mTv_empty.setText("暂无被禁言用户");
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * The empty body drops every orientation request made for this screen, including any from its
     * base classes.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 忽略方向设置
    }
}
