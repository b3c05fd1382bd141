/*
 * Lists the current user's grab orders in pages of 10, filtered by status through a popup of radio
 * buttons. Pull to refresh reloads from page 1 and load more requests the next page; both end in
 * getMyRobs, which posts the page and status to the server. Each response is checked against the
 * status captured when its request was made, so answers to a filter the user has since left are
 * dropped. When a later page comes back empty or fails, the page counter is stepped back so the
 * next load more asks for the same page again.
 */
package com.quanomex.Quanomex.exactreservation;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.exactreservation.adapter.MyRobAdapter;
import com.quanomex.Quanomex.exactreservation.bean.RobBean;
import com.quanomex.Quanomex.exactreservation.bean.req.ReqMyRobList;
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

public class MyRobOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,OnLoadmoreListener,OnRefreshListener {
    private ImageView back;
    private SmartRefreshLayout mRefreshLayout ;
    private ListView mListView ;
    private TextView tvRobOrderFilter ;
    private MyRobAdapter mMyRobAdapter ;
    private PopupWindow robFilterView ;


    /**
     * These values are sent as the status filter in each request.
     */
    private static final int ROB_IN = 1 ; //抢单中
    private static final int ROB_SUCCESS = 2 ; // 成功
    private static final int ROB_OVER = 3 ; //  结束
    private static final int ALL = 4 ; // 所有

    private int robStatus = ALL;
    /**
     * 1-based page counter, shared by refresh, load more and filter changes.
     */
    private int page = 1 ;
    private int soulId;
    private List<RobBean> robs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rob_order);
        soulId = getIntent().getIntExtra("intent_soulid", 0);
        // initView must run before initListener, which attaches listeners to views initView looks
        // up.
        initView() ;
        initListener();
        getMyRobs() ;
    }

    private void initListener() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRobOrderFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The popup is built once on first tap and reused afterwards. The empty
                // BitmapDrawable background together with outside touchable lets a tap outside
                // dismiss it.
                if (robFilterView == null) {
                    robFilterView = new PopupWindow(MyRobOrderActivity.this);
                    final View contentView = LayoutInflater.from(mContext).
                            inflate(R.layout.popup_rob_filter, null);

                    RadioGroup rg = (RadioGroup) contentView.findViewById(R.id.filter_rg);
                    rg.setOnCheckedChangeListener(MyRobOrderActivity.this);

                    robFilterView.setBackgroundDrawable(new BitmapDrawable());
                    robFilterView.setContentView(contentView);
                    robFilterView.setOutsideTouchable(true);
                }
                robFilterView.showAsDropDown(tvRobOrderFilter);


            }
        });

        mRefreshLayout.setOnLoadmoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void initView() {
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (ListView) findViewById(R.id.listview);
        tvRobOrderFilter = (TextView)findViewById(R.id.tv_filter) ;
        mMyRobAdapter = new MyRobAdapter(this,R.layout.my_rob_item);
        mListView.setAdapter(mMyRobAdapter); ;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        switch (checkedId){
            case R.id.rb_filter_all :
                robStatus = ALL ;
                break;
            case R.id.rb_filtering :
                robStatus = ROB_IN  ;
                break;
            case R.id.rb_filter_end :
                robStatus = ROB_OVER ;
                break;
            case R.id.rb_filter_success :
                robStatus = ROB_SUCCESS ;
            break;

            default:
                robStatus = ALL ;
                break;
        }

        // The popup always exists here because this listener is only attached to its radio group.
        // Changing the filter restarts at page 1 so the old filter's rows are replaced.
        robFilterView.dismiss();
        page = 1 ;
        getMyRobs();


    }


    private void getMyRobs(){

        ReqMyRobList req = new ReqMyRobList();
        req.dnPage = page ;
        req.dnPageSize = 10 ;
        req.dnToken = AppConfig.userBean.dnToken ;
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnRobStatus = robStatus ;
        // The page and status are captured so the callback judges the request it answers, not the
        // fields as they are when the response arrives.
        final int reqPage = page ;
        final int reqStatus = robStatus ;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "docroblist", new TransToJson(req).toString(), new StringCallback() {
            @Override
            public void onSuccessL(String json, RespTrans t, int requestCode, Response response) {
                // Both are finished because either a refresh or a load more gesture may have
                // started this request.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();

                // A response whose status no longer matches the current filter is ignored
                // entirely, including its page handling.
                if (t.isOk() && reqStatus == robStatus){
                    RespRobList respRobList = t.toJavaObj(RespRobList.class);
                    if (reqPage == 1 ){
                        robs.clear();
                    }
                    // An empty later page steps page back. For example, if page 3 comes back
                    // empty, page returns to 2 and the next load more asks for 3 again.
                    if (respRobList.getDnOrderList() != null &&respRobList.getDnOrderList().size() > 0)
                        robs.addAll(respRobList.getDnOrderList()) ;
                    else if (page > 1)
                        page -- ;

                    mMyRobAdapter.setItems(robs);
                } else if (page > 1 && reqStatus == robStatus){
                    page -- ;
                }


            }
        });

    }


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        page ++ ;
        getMyRobs();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1 ;
        getMyRobs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup window from outliving the activity.
        if (robFilterView != null) robFilterView.dismiss();
        robFilterView = null ;

    }
}
