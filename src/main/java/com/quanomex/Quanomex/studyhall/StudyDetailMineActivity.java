/*
 * Lists the current user's own posts in a paged pull-to-refresh VListView. Pages are fetched with
 * a POST to the friendsblog service. Each page of results is appended to blogsList, the same list
 * the adapter renders. onResume and onRefresh reset to page 1 and clear the list. onLoadMore
 * advances the page index. Every response ends in onLoad, which stops both list indicators and
 * stamps the refresh time.
 */
package com.quanomex.Quanomex.studyhall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqBlogList;
import com.quanomex.Quanomex.bean.RespStudyList;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.views.listviews.VListView;
import com.gardeno.base.BaseActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public class StudyDetailMineActivity extends BaseActivity implements VListView.IXListViewListener,View.OnClickListener{
    ImageView go_back;
    RelativeLayout linearLayout;
    VListView listView;
    StudyDetailMineAdapter studyDetailMineAdapter;
    /**
     * Used as the Message.what value so the touch handler can recognise its own delayed message.
     */
    private int touchEventId = -9000000;
    private float beforeY = -1;
    private float lastY = -1;
    private int orderBy = 0;//排序方式
    private List<StudyBlogBean> blogsList = new ArrayList<>();
    /**
     * 1-based page number sent as dnPage. It is advanced by onLoadMore and rolled back on a failed
     * request.
     */
    private int index = 1;
    /**
     * Page size sent to the server. prepareData compares against the literal 8, which equals this
     * value.
     */
    private int pageNum = 8;
    public static boolean refresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_detail_mine);
        initView();

    }

    @Override
    protected void initView() {
        go_back= (ImageView) findViewById(R.id.go_back);
        linearLayout= (RelativeLayout) findViewById(R.id.rt_daohang);
        go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (VListView) findViewById(R.id.vlistview);
        studyDetailMineAdapter = new StudyDetailMineAdapter(mContext, blogsList);
        listView.setAdapter(studyDetailMineAdapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        blogsList.clear();
        // Records the raw Y at finger-down and finger-up and posts a message 5 ms after release.
        // Returning false leaves scrolling and pull gestures to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {

            private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == touchEventId) {
                        if(lastY-beforeY>50){
                        }
                        if(beforeY-lastY>50){
                        }
                    }
                }
            };
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        beforeY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        lastY = event.getRawY();
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, beforeY), 5);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Load-more is re-enabled before every request and switched off again only when a short page
     * arrives. A refresh therefore brings back paging that an earlier last page had disabled.
     */
    private void prepareData() {
        listView.setPullLoadEnable(true);
        ReqBlogList req = new ReqBlogList();
        req.tabId = -1;
        req.orderBy = orderBy;
        req.dnPage = index;
        req.dnPageSize = pageNum;
        // Requests are scoped to the logged-in user's id from AppConfig.userBean, which must
        // already be set.
        req.dnDirUserId = AppConfig.userBean.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "friendsblog", new TransToJson(req), new StringCallback(TAG) {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Runs before the status check, so the indicators stop even when the server
                // reports an error.
                onLoad();
                if (trans.isOk()) {
                    RespStudyList resp = trans.toJavaObj(RespStudyList.class);
                    // A page with fewer than 8 posts is treated as the last one and disables
                    // load-more. For example, 3 posts on page 2 are appended and pulling up does
                    // nothing more.
                    if(resp.dnBlogList.size()<8){
                        if(index<2) {
                            index = 1;
                        }

                        listView.setPullLoadEnable(false);
                    }

                    // Results are appended rather than replaced, so callers that reload from page
                    // 1 must clear blogsList first.
                    blogsList.addAll(resp.dnBlogList);
                    studyDetailMineAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                onLoad();
                // Undoes the increment made by onLoadMore, so the next pull retries the page that
                // failed. Page 1 stays at 1.
                if(index<2) {
                    index = 1;
                }else{
                    index = index-1;
                }
                makeShortToast("服务器连接异常");
            }
        });

    }
    @Override
    public void onResume(){
        // Resets and reloads on every resume, which also performs the first load after onCreate.
        // Returning from a detail screen therefore refetches from page 1.
        index = 1;
        blogsList.clear();
        studyDetailMineAdapter.notifyDataSetChanged();
        prepareData();
        super.onResume();
    }
    @Override
    public void onRefresh() {
        // Clearing the list and notifying before the request empties the screen at once, so
        // results from page 1 are not added to stale rows.
        index=1;
        blogsList.clear();
        studyDetailMineAdapter.notifyDataSetChanged();
        refresh = true;
        prepareData();
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // The page index is advanced before the request, and onErrorL decrements it if the request
        // fails.
        index++;
        prepareData();
        listView.setPullRefreshEnable(true);
    }

    /**
     * Called from both the success and error callbacks. The refresh time uses the device clock
     * formatted as yyyy-MM-dd HH:mm:ss.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String date = format.format(data);
        listView.setRefreshTime(date);
    }

    @Override
    public void onClick(View view) {

    }
}
