/*
 * Shows an organization's income: a header with the total amount and either the withdrawable
 * amount or a chosen date range, above a paged list of per-member amounts. getData posts the
 * current page, the org id, the optional begin and end dates and the logged-in user's token to the
 * getamount endpoint, then fills the list from the reply. Pull-to-refresh resets page to 1 and
 * load-more raises it before calling getData. A drop-down filter popup opens a date picker for
 * start and end dates; onDateSet checks and stores each date, and the submit button reloads page 1
 * with that range. Tapping a row opens that member's account detail screen.
 */
package com.quanomex.Quanomex.worktile;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.gardeno.base.BaseActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 收入页面
 */

public class IncomeActivity extends BaseActivity implements OnRefreshListener, OnLoadmoreListener, View.OnClickListener, OnDateSetListener, AdapterView.OnItemClickListener {


    /**
     * Intent extra key for the organization id; a missing extra leaves orgId at 0, which is still
     * sent to the server.
     */
    public static final String INTENT_ORG_ID = "intent_orgId";
    private SmartRefreshLayout mSmartRefreshLayout;
    private int orgId;
    /**
     * Page requested by the next getData call, starting at 1; load-more raises it first, and the
     * response handler lowers it again when that page fails or comes back empty.
     */
    private int page = 1;
    private IncomeAdapter mIncomeAdapter;
    /**
     * Rows gathered from all loaded pages; a page-1 reply replaces them and later pages append.
     */
    private List<RespIncome.DnAmountlistBean> data = new ArrayList<>();
    private TextView totalMoney;
    private TextView time;
    private String endTime;/* 结束时间 */
    /**
     * Millisecond value of the picked end date; 0 means not picked, and submit requires both this
     * and startTimel to be positive.
     */
    private long endTimel;
    private String beginTime;/* 开始时间 */
    private long startTimel;
    private TextView mTvFilter;
    private PopupWindow filterView;
    private TextView start_time;
    private RelativeLayout startRel;
    private RelativeLayout endRel;
    private TextView end_time;
    private TimePickerDialog mDialogAll;
    /**
     * Half-width of the picker's allowed range: 5 * 365 * 24 * 60 * 60 = 157,680,000 fits in an
     * int, and the final 1000L makes the product a long, 157,680,000,000 ms.
     */
    private long years = 5 * 365 * 24 * 60 * 60 * 1000L;//相差时间
    /**
     * Set only by a submitted filter, so the next reply keeps the date range shown in the header
     * instead of replacing it with the withdrawable amount; cleared after that reply.
     */
    private boolean isFilter;
    private ListView mListView;
    private static final int START = 1;
    private static final int END = 2;
    private int type; /*1代表是开始时间，2代表结束时间*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        orgId = getIntent().getIntExtra(INTENT_ORG_ID, 0);
        initView();
    }

    @Override
    protected void initView() {
        mTvFilter = (TextView) findViewById(R.id.tv_filter);
        mTvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its views are built on the first tap and reused afterwards, so
                // start_time and end_time stay null until the filter is first opened.
                if (filterView == null) {
                    filterView = new PopupWindow(IncomeActivity.this);
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_income_filter, null);
                    startRel = (RelativeLayout) contentView.findViewById(R.id.start_layout);
                    start_time = (TextView) contentView.findViewById(R.id.start_time);
                    startRel.setOnClickListener(IncomeActivity.this);
                    endRel = (RelativeLayout) contentView.findViewById(R.id.end_layout);
                    endRel.setOnClickListener(IncomeActivity.this);
                    end_time = (TextView) contentView.findViewById(R.id.end_time);
                    contentView.findViewById(R.id.submit).setOnClickListener(IncomeActivity.this);
                    filterView.setBackgroundDrawable(new BitmapDrawable());
                    filterView.setContentView(contentView);
                    filterView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    filterView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    filterView.setOutsideTouchable(true);
                }
                filterView.showAsDropDown(mTvFilter);
            }
        });
        View header = LayoutInflater.from(this).inflate(R.layout.layout_incom_header, null);
        totalMoney = (TextView) header.findViewById(R.id.money);
        time = (TextView) header.findViewById(R.id.time);
        mListView = (ListView) findViewById(R.id.listView);

        // The header takes list position 0, so each list position is one ahead of its index in
        // data.
        mListView.addHeaderView(header);
        mIncomeAdapter = new IncomeAdapter(IncomeActivity.this, R.layout.item_income);
        mListView.setAdapter(mIncomeAdapter);
        mListView.setOnItemClickListener(this);

        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
        // The first load asks for page 1 with no date range, because beginTime and endTime are
        // still null.
        getData();
    }


    /**
     * 获取收入详情
     */
    private void getData() {
        ReqIncome req = new ReqIncome();
        req.dnBeginTime = beginTime;
        req.dnEndTime = endTime;
        req.dnOrgId = orgId;
        req.dnPage = page;
        // Captured so the reply handler knows whether this reply is for page 1, even if page
        // changes while the request is in flight.
        final int requestPage = page;
        req.dnPageSize = 10;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "getamount", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Both indicators are stopped on every reply, whichever gesture started the
                // request.
                mSmartRefreshLayout.finishLoadmore();
                mSmartRefreshLayout.finishRefresh();
                // The picked timestamps are zeroed after any reply, so a later submit needs both
                // dates picked again, while beginTime and endTime keep their text and are sent on
                // later refreshes.
                startTimel = 0;
                endTimel = 0;
                if (trans.isOk()) {
                    RespIncome respIncom = trans.toJavaObj(RespIncome.class);
                    // With no org amount block the total shows "0.00"; otherwise dnCountAmount is
                    // parsed with Integer.valueOf, which throws NumberFormatException on a
                    // non-integer string, and then formatted by TextUtils.get2Digits.
                    totalMoney.setText(respIncom.getDnOrgAmount() == null ? "0.00" : TextUtils.get2Digits(Integer.valueOf(respIncom.getDnOrgAmount().getDnCountAmount())));
                    if (!isFilter) {
                        time.setText("可提现金额：" + TextUtils.get2Digits(respIncom.getDnRestAmount()));
                    }
                    // A page-1 reply replaces the list; any other page appends to it.
                    if (requestPage == 1) {
                        data.clear();
                    }
                    data.addAll(respIncom.getDnAmountlist());
                    mIncomeAdapter.setItems(data);
                    // An empty later page rolls page back so the next load-more asks for it again;
                    // for example, an empty page 3 sets page to 2, and the next load-more requests
                    // 3 again.
                    if (page > 1 && respIncom.getDnAmountlist().isEmpty()) {
                        page--;
                    }
                } else {
                    // On a server error the page counter rolls back the same way and the server
                    // message is shown; the rows already loaded stay in place.
                    if (page > 1) {
                        page--;
                    }
                    makeShortToast(trans.errMsg);
                }
                // Cleared whatever the outcome, so only the first reply after a submit keeps the
                // date-range label.
                isFilter = false;
            }
        });

    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh restarts at page 1 with whatever beginTime and endTime were last picked.
        page = 1;
        getData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Page is raised before the request; getData's reply lowers it again if nothing came back.
        page++;
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Submit runs only when both dates were picked since the last reply; it reloads
                // page 1 with the range and closes the popup.
                if (startTimel > 0 && endTimel > 0) {
                    page = 1;
                    isFilter = true;
                    getData();
                    filterView.dismiss();
                } else {
                    makeShortToast("请选择筛选的时间段");
                }
                break;
            case R.id.start_layout:
                // The picker is shown before type is set; this works because onDateSet runs only
                // later, when the user confirms, and reads the type chosen here.
                showTimePicker();
                type = START;
                break;
            case R.id.end_layout:
                showTimePicker();
                type = END;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new year-month-day picker on each call, opening at now and limited to five years
     * either side; its result arrives in onDateSet.
     */
    private void showTimePicker() {
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确认")
                .setTitleStringId("")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - years)
                .setMaxMillseconds(System.currentTimeMillis() + years)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.chrome_color))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.chrome_color))
                .setWheelItemTextSize(12)
                .build();

        mDialogAll.show(getSupportFragmentManager(), "year_month_day");
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Dates are sent to the server as yyyy-MM-dd text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (type == START) {
            // A start date must lie strictly before now and not after an end date already picked;
            // a rejected value leaves the earlier choice in place.
            if (millseconds >= System.currentTimeMillis()) {
                makeShortToast("开始时间不能大于当前时间");
                return;
            }
            if (endTimel > 0 && millseconds > endTimel) {
                makeShortToast("开始时间不能大于结束时间");
                return;
            }
            beginTime = format.format(new Date(millseconds));
            start_time.setText(beginTime);
            startTimel = millseconds;
        }
        if (type == END) {
            // An end date must be strictly after the picked start; with no start picked startTimel
            // is 0, so any positive date passes.
            if (millseconds <= startTimel) {
                makeShortToast("结束时间不能小于开始时间");
            } else {
                endTimel = millseconds;
                endTime = format.format(new Date(millseconds));
                end_time.setText(endTime);
                // The header shows the range as begin至end, with an empty begin when none was
                // picked.
                time.setText((beginTime == null ? "" : beginTime) + "至" + endTime);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表头部不对应数据项
        if (position < mListView.getHeaderViewsCount()) {
            return;
        }
        // With one header row, list position 1 maps to data index 0.
        RespIncome.DnAmountlistBean dnAmountlistBean = data.get(position - 1);
        Intent intent = new Intent(this, MemberAccountDetailActivity.class);
        intent.putExtra("intent_user_id", dnAmountlistBean.getDnUserId());
        intent.putExtra("intent_rel_name", dnAmountlistBean.getDnRealName());
        startActivity(intent);
    }
}
