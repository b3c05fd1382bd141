/*
 * Lists matched guiders from the "snatchlist" endpoint in a two-column staggered grid, with a
 * countdown bounding how long the result stays usable. onCreate binds the views and back button,
 * builds the list and pull-to-refresh, then calls initData. Pull-to-refresh calls initData again.
 * On success, initData gives the adapter the order's service type and the list, computes leftTime
 * from the match end time and server time, and calls initTimes. initTimes either shows the empty
 * view right away or starts a countdown that swaps to the empty view when it ends. leftTime is the
 * state the two methods share.
 */
package com.quanomex.Quanomex.exactreservation;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.exactreservation.bean.req.ReqGuiderList;
import com.quanomex.Quanomex.exactreservation.bean.resp.RespGuiderList;
import com.quanomex.Quanomex.utils.DNAppUtil;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.views.CountDownTextView;
import com.gardeno.base.BaseActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import okhttp3.Response;

public class MateReslutActivity extends BaseActivity {
    private RecyclerView rvMateResult;
    private MateReslutAdapter mAdapter;
    private TextView tvNull;//空布局
    private SmartRefreshLayout smartRefreshLayout;
    private CountDownTextView tvLeftTime;
    /**
     * Seconds, not milliseconds. initData overwrites it on each successful load and caps it at
     * 600.
     */
    private long leftTime = 600;//剩余时间(十分钟)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mate_reslut);
        rvMateResult = (RecyclerView) findViewById(R.id.rv_mate_result);
        tvNull = (TextView) findViewById(R.id.tv_null);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_mate_result);
        tvLeftTime = (CountDownTextView) findViewById(R.id.tv_lefttimes);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must run before initData, because the response callback calls mAdapter and
        // smartRefreshLayout, which are created or wired here.
        initRecyclerView(rvMateResult);
        initData();
    }

    private void initTimes() {
        // Any value outside 1 to 600 seconds skips the countdown. The -1 set for an empty list
        // falls here.
        if(leftTime<=0||leftTime>600){
            tvLeftTime.setVisibility(View.GONE);
            rvMateResult.setVisibility(View.GONE);
            tvNull.setVisibility(View.VISIBLE);
            tvLeftTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }else {
            // Converts seconds to milliseconds. For example, 360 s starts a 360000 ms countdown.
            tvLeftTime.startCountDown(leftTime*1000, new CountDownTextView.OnCountDownListener() {
                @Override
                public void onTicked(long time) {
                    tvLeftTime.setText(DateUtils.convertTime(time));
                }

                @Override
                public void onFinish() {
                    // When time runs out, the list is replaced by the empty view and the timer
                    // text turns into a cancel button that closes the screen.
                    rvMateResult.setVisibility(View.GONE);
                    tvNull.setVisibility(View.VISIBLE);
                    tvLeftTime.setText("取消");
                    tvLeftTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            });
        }
    }

    private void initData() {
        // Any playback the adapter has running is stopped before the list is reloaded.
        if (mAdapter!=null&&mAdapter.isPLaying()){
            mAdapter.stopPlay();
        }
        ReqGuiderList reqGuiderList = new ReqGuiderList();
        reqGuiderList.dnUserId = AppConfig.userBean.dnUserId;
        reqGuiderList.dnToken = AppConfig.userBean.dnToken;
        // Sends only the user id and token as JSON. TAG is passed through to the callback.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "snatchlist", new TransToJson(reqGuiderList), new StringCallback(TAG) {

            @Override
            public void onSuccessL(String response, RespTrans respTrans, int id, Response response1) {
                // Called first, so the refresh spinner stops whether or not the response is OK.
                // When isOk() is false, nothing else on screen changes.
                smartRefreshLayout.finishRefresh();
                if (respTrans.isOk()){
                    RespGuiderList respGuiderList = respTrans.toJavaObj(RespGuiderList.class);
                    RespGuiderList.OrderBean order = respGuiderList.order;
                    // Assumes the response carries an order object, or this line throws.
                    mAdapter.setServiceType(order.getDnServiceType());
                    List<RespGuiderList.DoctorListBean> data = respGuiderList.doctorList;
                    //剩余时间 = 匹配结束时间 + 十分钟 - 服务器时间，最多十分钟
                    if (data!=null&&data.size()>0){
                        long dnMatchEndTime = order.getDnMatchEndTime();
                        // Both times are in milliseconds. If the server time is 240000 ms past
                        // dnMatchEndTime, (600000 - 240000) / 1000 = 360 s remain. Integer
                        // division drops the rest, so 359999 ms gives 359. A server time more than
                        // ten minutes past the end gives zero or less, which initTimes treats as
                        // expired.
                        leftTime = (dnMatchEndTime+ 600000L- respTrans.dnSysTime) / 1000;
                        if (leftTime>600) leftTime = 600;
                        initTimes();
                    }else{ //如果为空
                        // -1 forces initTimes into its expired branch without starting a
                        // countdown.
                        leftTime = -1;//直接初始化，显示空布局
                        initTimes();
                    }
                    if (data == null || data.size() == 0) {
                        tvNull.setVisibility(View.VISIBLE);
                        rvMateResult.setVisibility(View.GONE);
                        tvLeftTime.setVisibility(View.GONE);
                    } else {
                        rvMateResult.setVisibility(View.VISIBLE);
                        tvNull.setVisibility(View.GONE);
                        // The list reaches the adapter only here, after initTimes has already been
                        // called above.
                        mAdapter.setData(data);
                    }
                }
            }

            @Override
            public void onErrorL(int id, Response response) {
                super.onErrorL(id, response);
                // Uses the application context, so the toast does not depend on this activity
                // still being shown.
                Toast.makeText(MyApplication.getInstance(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                smartRefreshLayout.finishRefresh();
            }
        });
    }

    //两列瀑布流
    private void initRecyclerView(RecyclerView rvList) {
        // The layout manager and adapter are set before the decoration and refresh listener.
        // mAdapter exists from this point on.
        initRecyclerLayoutManager(rvList);
        initRecyclerAdapter(rvList);
        // Each item gets 5dp on all four sides, so neighbouring items sit 10dp apart and the outer
        // edges have 5dp.
        rvList.addItemDecoration(new SpacesItemDecoration(DNAppUtil.dip2px(this,5)));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull repeats the whole load, including stopping playback and running the timer
                // logic again.
                initData();
            }
        });
    }


    /**
     * Left empty. The views are bound in onCreate instead.
     */
    @Override
    protected void initView() {

    }

    /**
     * Inner (non-static) class, so it keeps a reference to the activity. Every side of every item
     * gets the same pixel offset.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    private void initRecyclerAdapter(RecyclerView rvList) {
        mAdapter = new MateReslutAdapter(this);
        rvList.setAdapter(mAdapter);
    }

    private void initRecyclerLayoutManager(RecyclerView rvList) {
        // Two columns stacked vertically. Items of different heights fill whichever column is
        // shorter.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvList.setLayoutManager(manager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
