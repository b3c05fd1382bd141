/*
 * Shows the paged account details of one member, whose id and name come in as Intent extras.
 * onCreate builds the adapter, binds the views and requests page 1. Pull-to-refresh resets the
 * page to 1 and load-more advances it, and both go through getData. Its callback stops both
 * animations, clears the list when answering page 1 and passes the entries to processData.
 * processData puts a month header row ahead of entries whose month label is not yet in the list.
 * The adapter then draws headers and entries with different layouts, all from the single data list
 * that initView handed it.
 */
package com.quanomex.Quanomex.worktile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class MemberAccountDetailActivity extends BaseActivity implements OnLoadmoreListener, OnRefreshListener {
    public static final String INTENT_USER_ID = "intent_user_id";
    public static final String INTENT_REL_NAME = "intent_rel_name";

    private SmartRefreshLayout mSmartRefreshLayout;
    private CommonAdapter mAdapter;
    private ListView mListView;
    /**
     * Page number sent to the server, starting at 1.
     */
    private int page = 1;
    /**
     * Read from the INTENT_USER_ID extra but sent as dnOrgId.
     */
    private int docId;
    private String relName;
    /**
     * Holds the header and entry rows in display order. It is cleared and appended to, never
     * reassigned, because the adapter was given this list object.
     */
    private List<MemberAccount.MemberAccountListBean> data = new ArrayList<>();
    /**
     * Formats a timestamp as month and day marked with 月 and 日, then hours and minutes.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_account_detail);
        // Falls back to 0 when the extra is missing.
        docId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        relName = getIntent().getStringExtra(INTENT_REL_NAME);
        // initAdapter must come first because initView calls mAdapter.setItems. getData comes last
        // because its callback uses mSmartRefreshLayout, which initView assigns.
        initAdapter();
        initView();
        getData();
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter(MemberAccountDetailActivity.this) {
            // Fetches a row holder for the given layout, and rejects -1 as a layout id.
            protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent, int layoutId) {
                if (layoutId == -1) {
                    throw new IllegalArgumentException("layoutId == -1");
                }
                return ViewHolder.get(mContext, convertView, parent, layoutId, position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                MemberAccount.MemberAccountListBean bean = (MemberAccount.MemberAccountListBean) getItem(position);
                if (bean.isTitle) {
                    viewHolder = getViewHolder(position, convertView, parent, R.layout.account_detail_item_title);
                    viewHolder.setText(R.id.account_detail_item_title, bean.getDnDetailTitle());
                } else {
                    viewHolder = getViewHolder(position, convertView, parent, R.layout.account_detail_item);
                    viewHolder.setText(R.id.account_detail_item_action, bean.getDnDetailTitle());
                    // Negative amounts are shown in red. Zero and positive amounts are shown in
                    // blue.
                    if (bean.getDnCountAmount() < 0) {
                        viewHolder.setText(R.id.account_detail_item_amount, bean.getAmount());
                        viewHolder.setTextColor(R.id.account_detail_item_amount, mContext.getResources().getColor(R.color.color_red));
                    } else {
                        viewHolder.setText(R.id.account_detail_item_amount, bean.getAmount());
                        viewHolder.setTextColor(R.id.account_detail_item_amount, mContext.getResources().getColor(R.color.blue));
                    }
                    // java.sql.Date wraps the millisecond value, and the formatter treats it like
                    // any other Date.
                    viewHolder.setText(R.id.account_detail_item_date, format.format(new Date(bean.getDnCreateTime())));
                    // Fixed label text placed beside the amount.
                    viewHolder.setText(R.id.account_detail_item_result, "账户余额");
                }
                return viewHolder.getConvertView();
            }

            @Override
            protected void convert(ViewHolder holder, int position, Object item) {

            }
        };
    }

    private void getData() {
        ReqMemberAccount reqMemberAccount = new ReqMemberAccount();
        reqMemberAccount.dnPage = page;
        // Records the page this request asked for, so the callback decides whether to clear the
        // list by this request's page and not by a page changed later.
        final int requestPage = page;
        // The user id and token come from the signed-in user in AppConfig.
        reqMemberAccount.dnUserId = AppConfig.userBean.dnUserId;
        reqMemberAccount.dnToken = AppConfig.userBean.dnToken;
        reqMemberAccount.dnOrgId = docId;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "getamountdetail",
                new TransToJson(reqMemberAccount), new StringCallback(
                ) {
                    @Override
                    public void onSuccessL(String t, RespTrans trans, int id, Response response) {
                        // Stops both the load-more and refresh animations, whichever gesture
                        // started the request.
                        mSmartRefreshLayout.finishLoadmore();
                        mSmartRefreshLayout.finishRefresh();
                        if (trans.isOk()) {
                            MemberAccount memberAccount = trans.toJavaObj(MemberAccount.class);
                            // A null or empty list leaves the shown rows untouched. This includes
                            // a refresh, which therefore keeps the old rows.
                            if(memberAccount.getDnAmountlist()!=null&&memberAccount.getDnAmountlist().size()>0){
                                if(requestPage == 1){
                                    data.clear();
                                }
                                processData(memberAccount.getDnAmountlist());
                            } else if (page > 1) {
                                page--;
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * Adds a header before each entry whose month label has no header in the list yet. Entries
     * from March, March and February give: 3月 header, entry, entry, 2月 header, entry. The check
     * searches the whole list, so a month seen on an earlier page, or in an earlier year, gets no
     * second header.
     */
    private void processData(List<MemberAccount.MemberAccountListBean> datas) {
        for (int i = 0; i < datas.size(); i++) {
            MemberAccount.MemberAccountListBean bean = datas.get(i);
            if (!contans(bean.getTitle())) {
                //添加title
                this.data.add(new MemberAccount.MemberAccountListBean(bean.getTitle()));
            }
            this.data.add(bean);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Scans every row in the list and matches only header rows, by their label text.
     */
    private boolean contans(String title) {
        for (MemberAccount.MemberAccountListBean bean : data) {
            // title entries carry their month in dnDetailTitle, not in dnCreateTime
            if (bean.isTitle && bean.getDnDetailTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initView() {
        TextView tv = ((TextView) findViewById(R.id.title));
        tv.setText(relName +"的明细");
        findViewById(R.id.account_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // The activity itself answers both gestures through onLoadmore and onRefresh.
        mSmartRefreshLayout.setOnLoadmoreListener(this);
        mSmartRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        // Gives the adapter the list that processData later fills, and then calls
        // notifyDataSetChanged on.
        mAdapter.setItems(data);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is advanced before the request and rolled back if the page comes back with an
        // error or empty.
        page++;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting to 1 makes the non-empty response to this request replace the list instead of appending.
        page = 1;
        getData();
    }

}
