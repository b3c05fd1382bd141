/*
 * A message-box search screen that acts as the view of an `IMessageBoxSearchPresenter`. The
 * presenter is created with this activity in `onCreate`, and `mSearchPresenter` is set only
 * through `setPresenter`. The activity keeps the query state (trimmed text, page, search type),
 * which the presenter reads through `getKey`, `getPage` and `getSearchType`. Every search path
 * calls `postSearchMostRecentContact`: the keyboard action, a hot-tag tap, a tab switch and
 * load-more. Results and loading state come back through the view callbacks. On creation the
 * screen also fetches hot area terms and shows them as tappable tags, and it forwards `onResume`,
 * `onPause` and `onDestroy` to the presenter.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.MessageBoxSearchAdapter;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqSearchAreaElements;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.presenter.MessageBoxSearchPresenterImp;
import com.quanomex.Quanomex.presenter.i.IMessageBoxSearchPresenter;
import com.quanomex.Quanomex.view.IMessageBoxSearchView;
import com.quanomex.Quanomex.views.listviews.VListView;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.weight.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoxSearchActivity extends BaseActivity implements IMessageBoxSearchView,
        View.OnClickListener, AdapterView.OnItemClickListener, VListView.IXListViewListener {
    /**
     * Values returned by `getSearchType`; the selected tab decides which one is used.
     */
    public static final int SEARCH_CONTACT = 0;
    public static final int SEARCH_STRANGER = 1;

    private VListView mListView;
    private EditText mSearchEdit;
    private ImageView mKeyClean;
    private TextView mCancle;
    private MessageBoxSearchAdapter mAdapter;
    private IMessageBoxSearchPresenter mSearchPresenter;
    private TextView tv_empty;
    private TextView tv_search_stranger;
    private TextView tv_search_most_recent_contact;
    private View line1, line2;

    /**
     * Holds the hot-tag flow layout; it is hidden once results are shown or when the user is a
     * guider.
     */
    private ScrollView scrollView;
    private FlowLayout flowLayout;
    /**
     * 1-based page read by the presenter. Tab switches and keyboard searches reset it to 1, and
     * load-more increments it.
     */
    private int page = 1;
    /**
     * Defaults to 0, `SEARCH_CONTACT`, which matches the contact tab being selected in `initView`.
     */
    private int searchType;

    /**
     * Tag texts: a fixed heading string at index 0, followed by the server's area element names.
     */
    private ArrayList<String> hotlist = new ArrayList<>();
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_box_search_layout);
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        new MessageBoxSearchPresenterImp(this);
        initView();
        initData();
        // Fetched after `initView`; it is used only by the tab click handlers, which run after
        // `onCreate` returns.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Requests the first 10 area elements for the areas given by the user's `dnEmotion` value, and
     * renders them as tags once they arrive.
     */
    private void initData() {
        ReqSearchAreaElements req = new ReqSearchAreaElements();
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.areas = AppConfig.userBean.dnEmotion + "";
        req.dnPage = 1;
        req.dnPageSize = 10;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "areaelements",
                new TransToJson(req), new StringCallback() {

                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        try {
                            // The raw body is parsed again with org.json to reach `dnData.list`. A
                            // `JSONException` is caught and logged, which leaves the tag area
                            // empty.
                            JSONObject ob = new JSONObject(s);
                            if (trans.isOk()) {
                                JSONObject dnData = ob.getJSONObject("dnData");
                                if (dnData != null) {
                                    JSONArray arr = dnData.getJSONArray("list");
                                    // The heading is added first, so it lands at index 0, which
                                    // `getHotData` draws as a plain label.
                                    hotlist.add("热搜");
                                    for (int i = 0; i < arr.length(); i++) {
                                        hotlist.add(arr.getJSONObject(i).getString("dnAreaElename"));
                                    }
                                    getHotData(hotlist);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        // Only the network error path shows a toast; a non-OK reply shows nothing.
                        Toast.makeText(MessageBoxSearchActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Text of the last tapped tag; tapping the same tag again does nothing.
     */
    private String selectText = "";

    /**
     * 动态生成热门标签数据
     */
    private void getHotData(List<String> list) {
        // Cleared first, so each call rebuilds the tags from the given list.
        flowLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final TextView item = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            //设置margin值
            params.setMargins(15, 10, 15, 10);
            // Margins and padding are raw pixels, while `setTextSize(13)` is in sp.
            item.setTextColor(Color.parseColor("#666666"));
            item.setTextSize(13);
            item.setPadding(20, 10, 20, 10);
            item.setLayoutParams(params);
            // Index 0 is the heading: no background and no click listener.
            if (i == 0) {
                item.setText(list.get(i));
            } else {
                item.setText(list.get(i));
                item.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                final String s = list.get(i);
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!selectText.equals(s)) {
                            item.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
                            item.setTextColor(Color.parseColor("#50b4ff"));
                            selectText = s;
                            // The tag text goes into the box, where the presenter reads it through
                            // `getKey`. `page` and `searchType` keep their current values.
                            mSearchEdit.setText(s);
                            mSearchPresenter.postSearchMostRecentContact();
                            // Results replace the tag area.
                            scrollView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            flowLayout.addView(item);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        mSearchEdit = (EditText) findViewById(R.id.et_search);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on the keyboard's send or done action, or on a hardware Enter. Checking
                // `ACTION_DOWN` keeps an Enter key's down and up events from searching twice.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //根据当前选中的标签确定搜索类型
                    if (tv_search_most_recent_contact.isSelected()) {
                        searchType = SEARCH_CONTACT;
                    } else {
                        searchType = SEARCH_STRANGER;
                    }
                    page = 1;
                    mSearchPresenter.postSearchMostRecentContact();
                    // Returning true consumes the action, so the editor does not handle it
                    // further.
                    return true;
                }
                return false;
            }
        });
        flowLayout = (FlowLayout) this.findViewById(R.id.hot_layout);
        scrollView = (ScrollView) this.findViewById(R.id.scroll_view);

        mKeyClean = (ImageView) findViewById(R.id.iv_clean);
        mKeyClean.setOnClickListener(this);
        mCancle = (TextView) findViewById(R.id.title_cancle);
        mCancle.setOnClickListener(this);
        mListView = (VListView) findViewById(R.id.vlistview);
        mListView.setOnItemClickListener(this);
        mAdapter = new MessageBoxSearchAdapter(this, R.layout.activity_chat_message_box_search_item);
        // Load-more is enabled and pull-refresh disabled; the list stays hidden until a search or
        // tag tap shows it.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setVisibility(View.GONE);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        tv_search_most_recent_contact = (TextView) findViewById(R.id.tv_search_most_recent_contact);
        tv_search_most_recent_contact.setOnClickListener(this);
        // The contact tab starts selected and the stranger tab deselected, matching the default
        // `searchType`.
        tv_search_most_recent_contact.setSelected(true);
        tv_search_most_recent_contact.setTextColor(Color.parseColor("#4EABEB"));
        line1.setVisibility(View.VISIBLE);

        tv_search_stranger = (TextView) findViewById(R.id.tv_search_stranger);
        tv_search_stranger.setOnClickListener(this);
        tv_search_stranger.setSelected(false);
        tv_search_stranger.setTextColor(Color.parseColor("#a8a8a8"));
        line2.setVisibility(View.GONE);

        //isGuider() 为真时隐藏推荐搜索词条
        if (AppConfig.userBean.isGuider()) {
            scrollView.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToast(String content) {
        super.makeShortToast(content);
    }

    @Override
    public void showProgressDialog(String content) {
        super.showProgressDialog(content);
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public void setPresenter(IMessageBoxSearchPresenter presenter) {
        this.mSearchPresenter = presenter;
    }

    @Override
    public void updateMostRecentContactResult(List<UserBean> datas) {
        // Contact results go straight to the adapter.
        mAdapter.update(datas);
    }

    @Override
    public void updateStrangerResult(List<UserBean> datas) {
    }

    @Override
    public String getKey() {
        // Trimmed, so a query of only spaces reaches the presenter as an empty string.
        return mSearchEdit.getText().toString().trim();
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public int getSearchType() {
        return searchType;
    }

    @Override
    public void stopLoading() {
        mListView.stopLoadMore();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void enableLoadMore(boolean enable) {
        mListView.setPullLoadEnable(enable);
    }

    @Override
    public void enableRefresh(boolean enable) {
    }

    @Override
    public void showEmptyView(boolean isShow) {
        // The empty text and the list are shown one at a time, never both.
        tv_empty.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mListView.setVisibility(!isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideHotTag() {
        scrollView.setVisibility(View.GONE);
        flowLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.title_cancle:
                // Close and cancel both start `ChatMessageBoxActivity` and finish this screen.
                Intent i = new Intent(MessageBoxSearchActivity.this, ChatMessageBoxActivity.class);
                startActivity(i);
                this.finish();
                // Called after `startActivity` and `finish`, so the fade applies to this
                // transition.
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out); //淡入淡出动画
                break;
            case R.id.iv_clean:
                // Clears only the text; no new search runs.
                mSearchEdit.setText("");
                break;
            case R.id.tv_search_most_recent_contact:
                // Each tab branch updates both tabs' selection, colour and underline, hides the
                // keyboard, and restarts the search at page 1 with its own type.
                tv_search_most_recent_contact.setSelected(true);
                line1.setVisibility(View.VISIBLE);
                tv_search_most_recent_contact.setTextColor(Color.parseColor("#4EABEB"));
                tv_search_stranger.setSelected(false);
                line2.setVisibility(View.GONE);
                tv_search_stranger.setTextColor(Color.parseColor("#a8a8a8"));
                //将输入键盘隐藏
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                page = 1;
                searchType = SEARCH_CONTACT;

                mSearchPresenter.postSearchMostRecentContact();
                break;
            case R.id.tv_search_stranger:
                tv_search_most_recent_contact.setSelected(false);
                line1.setVisibility(View.GONE);
                tv_search_most_recent_contact.setTextColor(Color.parseColor("#a8a8a8"));
                tv_search_stranger.setSelected(true);
                line2.setVisibility(View.VISIBLE);
                tv_search_stranger.setTextColor(Color.parseColor("#4EABEB"));
                //将输入键盘隐藏
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                page = 1;
                searchType = SEARCH_STRANGER;
                mSearchPresenter.postSearchMostRecentContact();

                break;
        }
    }

    //重写后退键，返回消息盒子界面
    @Override
    public void onBackPressed() {
        // Back leaves the same way as the close button, returning to the message box with a fade.
        Intent i = new Intent(MessageBoxSearchActivity.this, ChatMessageBoxActivity.class);
        startActivity(i);
        this.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out); //淡入淡出动画
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is passed on, and the presenter decides what opening a result means.
        mSearchPresenter.onResultItemClick(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle calls are forwarded to the presenter: `pause` here, `destory` in `onDestroy`,
        // `start` in `onResume`.
        mSearchPresenter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearchPresenter.destory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSearchPresenter.start();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the call, so the presenter reads the next page through
        // `getPage`. This also switches pull-to-refresh on.
        page++;
        mListView.setPullRefreshEnable(true);
        mSearchPresenter.postSearchMostRecentContact();
    }
}
