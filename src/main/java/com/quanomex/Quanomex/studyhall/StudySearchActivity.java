/*
 * Runs a search screen: submitting the text in search_edit posts a JSON request to the
 * "blogsearch" endpoint and appends the returned blogs to blogsList, a single list that both
 * adapters were built over. The content_name and users_name views act as tabs: each sets
 * dnSearchFor to 0 or 1, swaps the adapter on listView and searches again with the same text.
 * Paging uses index, which pull-to-refresh resets and load-more advances. requestSeq makes sure
 * only the newest response is applied. onResume reloads once when the static refresh flag is set.
 */
package com.quanomex.Quanomex.studyhall;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqBlogSearch;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.views.listviews.VListView;
import com.google.gson.Gson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class StudySearchActivity extends BaseActivity implements VListView.IXListViewListener, View.OnClickListener {

    //====================================变量===========================================
    LinearLayout show_layout;
    LinearLayout show_name;
    TextView add_btn;
    LinearLayout sosuo; //如果没有搜索到
    TextView content_name;
    TextView content_xian;
    TextView users_xian;
    TextView users_name;
    TextView doctor_name;
    EditText search_edit;
    ImageView clear_btn;
    VListView listView; //显示列表
    private int touchEventId = -9000000;
    private float beforeY = -1f, lastY = -1f;
    /**
     * Sent as the request's dnSearchFor; 0 is chosen by content_name (and is the starting value),
     * 1 by users_name, and the response handler recolors the tabs from it.
     */
    private int dnSearchFor = 0;
    /**
     * Captured only when an IME action submits the query, so tab switches, paging and refreshes
     * reuse the last submitted text rather than what is currently typed.
     */
    private String searchText = "";

    /**
     * Read and reset in onResume, so a true value triggers exactly one reload from page 1 the next
     * time this activity resumes.
     */
    public static boolean refresh = false; //刷新数据

    /**
     * The same list instance is handed to both adapters, so every clear or addAll here must be
     * followed by notifyDataSetChanged on the adapter currently attached.
     */
    private List<StudyBlogBean> blogsList = new ArrayList<StudyBlogBean>();
    SearchContentAdapter searchContentAdapter;
    SearchDoctorAdapter searchUserAdapter;
    BlogsModelResult result;
    /**
     * Sent as dnPage; 1-based, incremented by onLoadMore and rolled back by onErrorL so a failed
     * page can be requested again.
     */
    private int index = 1; //分页下标
    private int pageNum = 8; //每页个数
    /**
     * Each searchList call increments this and its callback keeps its own copy; for example, if
     * page 2 is pending as seq 3 and a tab click starts seq 4, the seq 3 response is dropped when
     * it arrives.
     */
    private int requestSeq = 0; //最近一次请求序号
    private int orderBy = 0; //排序方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_search);
        initView();
    }


    @Override
    protected void initView() {
        show_layout = (LinearLayout) findViewById(R.id.show_layout);
        show_name = (LinearLayout) findViewById(R.id.show_name);
        add_btn = (TextView) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(this);

        content_name = (TextView) findViewById(R.id.content__name);
        content_xian = (TextView) findViewById(R.id.content_xian);
        users_xian = (TextView) findViewById(R.id.users_xian);
        users_name = (TextView) findViewById(R.id.users_name);
        doctor_name = (TextView) findViewById(R.id.doctor_name);
        search_edit = (EditText) findViewById(R.id.search_edit);
        clear_btn = (ImageView) findViewById(R.id.clear_btn);
        clear_btn.setOnClickListener(this);

        sosuo = (LinearLayout) findViewById(R.id.sosuo);
        listView = (VListView) findViewById(R.id.vlistview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        // Both adapters share blogsList; the content adapter is attached first, which matches the
        // initial dnSearchFor of 0.
        searchContentAdapter = new SearchContentAdapter(mContext, blogsList, searchText);
        searchUserAdapter = new SearchDoctorAdapter(mContext, 0, blogsList, searchText);
        listView.setAdapter(searchContentAdapter);

        //监听editText 更改搜索内容
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Accepts the send or done IME actions, or a hardware Enter key only on
                // ACTION_DOWN, so one key press starts one search and not a second one on key up.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {

                    searchText = TextUtils.StringValueOf(search_edit.getText());
                    show_layout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    show_name.setVisibility(View.VISIBLE);
                    // Page 1 and an empty list before the request, so results for the new query
                    // are not appended after those of the previous one.
                    index = 1;
                    blogsList.clear();
                    searchContentAdapter.notifyDataSetChanged();
                    searchUserAdapter.notifyDataSetChanged();
                    searchList();
                    return true;
                }
                return false;
            }
        });


        //输入框监听  更改清空按钮
        search_edit.addTextChangedListener(new TextWatcher() {

            //beforeTextChanged   在文本发生改变之前调用
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //afterTextChanged   在文本发生改变之后调用
            public void afterTextChanged(Editable s) {
                // The untrimmed length is used, so text made only of spaces still shows the clear
                // button while typing.
                if (s.length() > 0) {
                    clear_btn.setVisibility(View.VISIBLE);
                } else {
                    clear_btn.setVisibility(View.GONE);
                }

            }
        });

        //监听editText焦点 更改清空按钮
        search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the text watcher, this trims, so on gaining focus a field holding only
                // spaces hides the clear button.
                if (hasFocus && !search_edit.getText().toString().trim().equals("") && search_edit.getText().toString().trim().length() > 0) {
                    clear_btn.setVisibility(View.VISIBLE);
                } else
                    clear_btn.setVisibility(View.GONE);
            }
        });

        //内容
        content_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs empties the shared list, restarts paging and attaches the
                // matching adapter before searching again with the current searchText.
                blogsList.clear();
                users_name.setTextColor(getResources().getColor(R.color.ebpay_login_btn_pressed));
                content_name.setTextColor(getResources().getColor(R.color.blue));
                users_xian.setBackgroundColor(getResources().getColor(R.color.ebpay_white));
                content_xian.setBackgroundColor(getResources().getColor(R.color.blue));

                index = 1;
                dnSearchFor = 0;
                listView.setAdapter(searchContentAdapter);
                searchList();
            }
        });
        //用户
        users_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blogsList.clear();
                content_xian.setBackgroundColor(getResources().getColor(R.color.ebpay_white));
                users_xian.setBackgroundColor(getResources().getColor(R.color.blue));
                content_name.setTextColor(getResources().getColor(R.color.ebpay_login_btn_pressed));
                users_name.setTextColor(getResources().getColor(R.color.blue));

                dnSearchFor = 1;
                index = 1;
                listView.setAdapter(searchUserAdapter);
                searchList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_btn: //清空
                search_edit.setText("");
                break;
            case R.id.add_btn: //取消
                finish();
                break;
        }
    }


    private void searchList() {
        // Load-more is enabled again before every request; the success handler turns it off when a
        // short page comes back.
        listView.setPullLoadEnable(true);

        ReqBlogSearch req = new ReqBlogSearch();
        // Token and user id are read from AppConfig.userBean on every request.
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnSearchFor = dnSearchFor;
        req.dnSearchTag = searchText;
        req.orderBy = 0;
        req.dnPage = index;
        // The page size of 10 must stay in step with the size check in the success handler that
        // decides whether more pages exist.
        req.dnPageSize = 10;
        final int seq = ++requestSeq;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "blogsearch", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String result, RespTrans respTrans, int requestCode, Response response) {
                // Stale responses return before onLoad, leaving the list indicators for the newest
                // request to stop.
                if (seq != requestSeq) {
                    return;
                }
                onLoad();
                try {
                    // If the body is not valid JSON or dnData is missing, org.json throws
                    // JSONException, which is only printed, so the list stays unchanged.
                    JSONObject ob = new JSONObject(result);
                    if (respTrans.isOk()) {
                        JSONObject dnData = ob.getJSONObject("dnData");
                        if (dnData != null) {
                            //进行解析
                            Gson gson = new Gson();
                            StudySearchActivity.this.result = gson.fromJson(dnData.toString(), BlogsModelResult.class);
                            Log.i(TAG, "onSuccessL:133 " + StudySearchActivity.this.result.getDnBlogs().size());
                            // A page shorter than the request size means the end was reached: 7
                            // results disable load-more, while exactly 10 keep it on and the next
                            // page is fetched.
                            if (StudySearchActivity.this.result.getDnBlogs().size() < 10) {
                                listView.setPullLoadEnable(false);
                            }

                            // Tab colors are reapplied from dnSearchFor, so reloads started by
                            // onResume, onRefresh or refresh() also show the highlighted tab that
                            // matches the results.
                            if (dnSearchFor == 0) {
                                users_name.setTextColor(getResources().getColor(R.color.ebpay_login_btn_pressed));
                                content_name.setTextColor(getResources().getColor(R.color.blue));
                                users_xian.setBackgroundColor(getResources().getColor(R.color.ebpay_white));
                                content_xian.setBackgroundColor(getResources().getColor(R.color.blue));
                                listView.setVisibility(View.VISIBLE);
                            } else if (dnSearchFor == 1) {
                                content_xian.setBackgroundColor(getResources().getColor(R.color.ebpay_white));
                                users_xian.setBackgroundColor(getResources().getColor(R.color.blue));
                                content_name.setTextColor(getResources().getColor(R.color.ebpay_login_btn_pressed));
                                users_name.setTextColor(getResources().getColor(R.color.blue));
                                listView.setVisibility(View.VISIBLE);
                            }

                            // Results are appended, so pages accumulate; both adapters are
                            // notified because either one may be attached at this point.
                            blogsList.addAll(StudySearchActivity.this.result.getDnBlogs());
                            searchContentAdapter.notifyDataSetChanged();
                            searchUserAdapter.notifyDataSetChanged();

                            // Pages are appended first, so an empty blogsList here means nothing
                            // matched at all; a later empty page with earlier results only hides
                            // sosuo.
                            if (blogsList.isEmpty() && StudySearchActivity.this.result.getDnBlogs().isEmpty()) {
                                sosuo.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                sosuo.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);

                onLoad();
                // Undoes the advance made by onLoadMore: a failed page 3 sets index back to 2, so
                // the next load-more asks for 3 again; index never drops below 1.
                if (index < 2) {
                    index = 1;
                } else {
                    index--;
                }
                makeShortToast("\u670d\u52a1\u5668\u8fde\u63a5\u5f02\u5e38");
            }
        });
    }

    /**
     * 恢复页面时 如需刷新则重新加载数据
     */
    @Override
    public void onResume() {
        if (refresh) {
            refresh = false;
            index = 1;
            blogsList.clear();
            searchList();
        }
        super.onResume();
    }

    /**
     * XListView 下拉刷新第一页数据
     */
    @Override
    public void onRefresh() {
        // Same reset as a new query: page 1 and an emptied list, so the refreshed first page
        // replaces the old results.
        index = 1;
        blogsList.clear();
        searchList();
        listView.setPullLoadEnable(true);
    }

    /**
     * XListView 上拉加载第index页数据
     */
    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the success handler appends that page and the
        // error handler steps back.
        index += 1;
        searchList();
        listView.setPullRefreshEnable(true);
    }

    /**
     * 停止刷新，并设置更新时间
     */
    private void onLoad() {
        // Both indicators are stopped whichever one was running, and the label is stamped with the
        // local time as "yyyy-MM-dd HH:mm:ss".
        listView.stopRefresh();
        listView.stopLoadMore();
        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String str = simpleDateFormat.format(data);
        listView.setRefreshTime(str);
    }

    /**
     * Reloads page 1 like onRefresh and also scrolls the list back to the top.
     */
    public void refresh() {
        index = 1;
        blogsList.clear();
        searchList();
        listView.setPullLoadEnable(true);
        listView.setSelection(0);
    }
}
