/*
 * Lists grab orders ten per page from the "roblist" endpoint, with pull-to-refresh and load-more.
 * All requests share the page field: onRefresh resets it to 1, onLoadmore increments it, and the
 * response handler steps it back when a later page is empty or fails. A page-1 response replaces
 * the robs list, while later pages append to it. An empty first page hides the list and shows the
 * empty text instead. The soulId extra chooses whose orders to load; when it is absent the user's
 * own id is sent and the button to MyRobOrderActivity is shown.
 */
package com.quanomex.Quanomex.exactreservation;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.exactreservation.adapter.RobAdapter;
import com.quanomex.Quanomex.exactreservation.bean.RobBean;
import com.quanomex.Quanomex.exactreservation.bean.req.ReqRobList;
import com.quanomex.Quanomex.exactreservation.bean.resp.RespRobList;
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

/**
 * 抢单大厅
 */
public class RobActivity extends BaseActivity implements OnRefreshListener, OnLoadmoreListener {


    private SmartRefreshLayout mRefreshLayout;
    private ListView mListView;

    private RobAdapter mRobAdapter;
    private List<RobBean> robs = new ArrayList<>();

    /**
     * 1-based number of the most recently requested page; it starts at 1 for the first load in
     * onCreate.
     */
    private int page = 1;

    /**
     * Read from "intent_soulid" with a default of 0; any value of 0 or less means the current
     * user's own list.
     */
    private int soulId;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rob);
        soulId = getIntent().getIntExtra("intent_soulid", 0);
        initView();
        // initView has to run first, because the response callback uses mRefreshLayout, tv_empty
        // and mRobAdapter.
        getRobList();

    }

    private void getRobList() {
        ReqRobList req = new ReqRobList();
        req.dnPage = page;
        // The page number is captured at request time, so the callback knows whether this response
        // is for page 1 even if page changes before it arrives.
        final int requestPage = page;
        req.dnPageSize = 10; //每页默认个数固定为10
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        // When soulId is not positive, the user's own id is sent, so the request always carries a
        // soul id.
        req.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "roblist", new TransToJson(req).toString(), new StringCallback() {
            @Override
            public void onSuccessL(String response, RespTrans trans, int id, Response response1) {
                // Both indicators are stopped whichever gesture started the request, so neither
                // spinner is left running after any response.
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
                if (trans.isOk()) {
                    RespRobList respRobList = trans.toJavaObj(RespRobList.class);
                    if (respRobList == null) {
                        makeShortToast("服务器异常");
                        return;
                    }
                    // Only a first-page response clears the accumulated list, which makes a
                    // refresh replace the items instead of appending to them.
                    if (requestPage == 1) {
                        robs.clear();
                            // On an empty first page the method returns early, hiding the list and
                            // showing the empty text without calling setItems.
                            if (respRobList.getDnOrderList() == null || respRobList.getDnOrderList().size() <= 0) {
                            tv_empty.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.GONE);
                            return;
                        }
                    }
                    // An empty later page rolls page back. For example, an empty page 3 sets page
                    // to 2, so the next load-more asks for page 3 again.
                    if(respRobList.getDnOrderList()!=null && respRobList.getDnOrderList().size()>0){
                        robs.addAll(respRobList.getDnOrderList());
                        // The server time is passed to the adapter only when items arrive,
                        // together with the orders it applies to.
                        mRobAdapter.setSysTime(respRobList.getDnSysTime());
                    } else if (page > 1) {
                        page--;
                    }
                    mRobAdapter.setItems(robs);
                } else {
                    // A failed load-more is rolled back in the same way, so a retry asks for the
                    // same page; page 1 is never decremented.
                    if (page > 1) {
                        page--;
                    }
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }

    @Override
    protected void initView() {
        //返回按钮
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.right);
        tv_empty=(TextView) findViewById(R.id.tv_empty);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("intent_soulid", soulId);
                openActivity(MyRobOrderActivity.class, bundle);
            }
        });
        // The shortcut to the user's own grabbed orders is shown only when viewing their own hall,
        // that is when soulId is not positive.
        if (soulId > 0) tv.setVisibility(View.GONE);
        else tv.setVisibility(View.VISIBLE);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (ListView) findViewById(R.id.listview);

        mRobAdapter = new RobAdapter(this, R.layout.rob_item);
        // The adapter receives the same soulId, so each row knows whose hall it belongs to.
        mRobAdapter.setSoulId(soulId);
        mRobAdapter.setItems(robs);
        mListView.setAdapter(mRobAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadmoreListener(this);
    }

    @Override
    public void onLoadmore(final RefreshLayout refreshlayout) {
        // The page is incremented before the request; the callback undoes this if the page turns
        // out empty or fails.
        page++;
        getRobList();
    }

    @Override
    public void onRefresh(final RefreshLayout refreshlayout) {
        // Resetting to 1 makes the callback clear robs before adding the fresh results.
        page = 1;
        getRobList();
    }
}
