/*
 * Shows one person's appointment orders, picked by the soulId extra, as a paged, pull-to-refresh
 * list that four status tags filter, and lets the viewer act on each order. Tag taps, pulls and
 * resumes reset or move currentPage and orderStatus, then call initData, whose reply either
 * replaces or extends the list depending on the page it asked for. Each row's buttons carry their
 * OrderBean as a view tag. A click turns the button id and bean into a Message for
 * clickOrderHandler, which sends a confirm request or opens the matching order, refund, payment,
 * summary, evaluation or chat screen. isCheck lets onResume skip one reload after a detail screen
 * returns.
 */
package com.quanomex.Quanomex.worktile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.GlobalConfigBean;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.ReqOrderConfirm;
import com.quanomex.Quanomex.bean.ReqOrderList;
import com.quanomex.Quanomex.bean.RespOrderList;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.mine.OrderPayActivity;
import com.quanomex.Quanomex.mine.OrderSummaryActivity;
import com.quanomex.Quanomex.mine.ScheduleCalendarActivity;
import com.quanomex.Quanomex.order.OrderDetailActivity;
import com.quanomex.Quanomex.order.OrderEvaluateActivity;
import com.quanomex.Quanomex.order.RefundActivity;
import com.quanomex.Quanomex.utils.ClickUtils;
import com.quanomex.Quanomex.views.DNInputPopupView;
import com.quanomex.Quanomex.views.listviews.VListView;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * Serves as its own tag click listener and as the list's pull-refresh and load-more listener.
 */
public class ManagerScheduleActivity extends BaseActivity implements View.OnClickListener, VListView.IXListViewListener {

    /**
     * Extra key for the name put in the title, shown as the name followed by "的预约".
     */
    public static final String INTENT_RELNAME = "intent_relname";

    /**
     * Row date and time formats; a row spanning two instants prints its time as, for example,
     * "14:00-15:30".
     */
    private SimpleDateFormat orderDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    private SimpleDateFormat orderTimeDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Backs the adapter. A page-1 reply swaps in the reply's own list, and later pages are
     * appended to it.
     */
    private List<OrderBean> mOrderAdapterDatas;
    private CommonAdapter mOrderAdapter;
    private VListView mOrderList;

    private TextView orderTagAll;
    private TextView orderTag1;
    private TextView orderTag3;
    private TextView orderTag5;

    /**
     * 1-based page number. It is bumped before a load-more request and reset to 1 by refresh, tag
     * taps and resume.
     */
    private int currentPage = 1;
    /**
     * Status filter sent with each request: -1 for the "all" tag, or 1, 3 or 5 for the other tags.
     */
    private int orderStatus = -1;
    /**
     * Person whose orders are listed, 0 when the extra is absent; rows where this id is the doctor
     * are shown from the guider side.
     */
    private int soulId;
    private String relName;

    /**
     * 可以回话的时间。配置
     */
    private int canJoinTime;
    /**
     * Back presses close this popup first when it is showing.
     */
    private DNInputPopupView canclePopup;

    /**
     * Set when a detail screen is opened so the next onResume skips its reload; onResume clears it
     * each time.
     */
    private boolean isCheck;

    /**
     * Reads the extras before building views, and builds views before loading, because the load
     * callback writes into mOrderAdapter. On first launch onResume also reloads page 1, since
     * isCheck starts false, so two page-1 requests go out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_schedule);
        this.soulId = getIntent().getIntExtra("intent_soulid", 0);
        this.relName = getIntent().getStringExtra(INTENT_RELNAME);
        canJoinTime = GlobalConfigBean.getCacheAppoint_into_time();
        // Order to scroll to after each load; getLongExtra gives 0 when the caller passed no id.
        ids=getIntent().getLongExtra("id",0);

        initView();
        initData();
    }

    Long ids=null;

    /**
     * Requests one page for the current tag. The page and status are captured so the reply can be
     * checked against the state at the time it arrives.
     */
    private void initData() {
        ReqOrderList req = new ReqOrderList();
        req.dnPage = currentPage;
        final int requestPage = currentPage;
        final int requestStatus = orderStatus;
        req.dnOrderStatus = orderStatus;
        req.dnSoulId = soulId;

        // The reply runs on the callback, possibly after the user has switched tags or refreshed
        // again.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "orderlist", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String result, RespTrans resp, int requestCode, Response response) {
                RespOrderList orderListResp = resp.toJavaObj(RespOrderList.class);
                // The server time is stored before the stale check, so even a dropped reply
                // updates it.
                MyApplication.serverTime = orderListResp.dnServerTime;
                // A reply for another tag, or a load-more reply that a refresh overtook, is dropped.
                if (requestStatus != orderStatus || requestPage > currentPage) {
                    return;
                }
                // Example: from page 1, onLoadMore sets currentPage to 2; that reply has
                // requestPage 2 and is appended. A later pull sets it back to 1 and its reply
                // replaces the list.
                if (requestPage == 1) {
                    mOrderAdapterDatas = orderListResp.dnOrderList;
                    mOrderAdapter.setItems(mOrderAdapterDatas);
                } else {
                    mOrderAdapterDatas.addAll(orderListResp.dnOrderList);
                }

                // Stops whichever indicator, refresh or load-more, started this request.
                onLoad();
                mOrderAdapter.notifyDataSetChanged();
                // Scans every loaded row and selects each match in turn, so the last row whose
                // order id equals ids ends up selected.
                for (int i=0;i<mOrderAdapterDatas.size();i++){
                    OrderBean bean=mOrderAdapterDatas.get(i);
                    if (bean.dnOrderId==ids){
                        mOrderList.setSelection(i);
                    }
                }
            }
        });
    }

    /**
     * Wires the back button, title, four tags, calendar link and list. The adapter is built here
     * and binds each row from its OrderBean.
     */
    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(relName+"的预约");

        orderTagAll = (TextView) findViewById(R.id.order_tag_all);
        orderTag1 = (TextView) findViewById(R.id.order_tag_1);
        orderTag3 = (TextView) findViewById(R.id.order_tag_3);
        orderTag5 = (TextView) findViewById(R.id.order_tag_5);

        orderTagAll.setOnClickListener(this);
        orderTag1.setOnClickListener(this);
        orderTag3.setOnClickListener(this);
        orderTag5.setOnClickListener(this);

        // convert runs for each visible row, including recycled ones, so every visibility, style
        // and tag below is reset on each bind.
        mOrderAdapter = new CommonAdapter(this, R.layout.order_item) {
            @Override
            protected void convert(ViewHolder holder, int position, Object item) {
                OrderBean bean = (OrderBean) item;

                // Identity 1 shows the doctor's real name, anything else the nickname. Service
                // type 5 shows only the service name, other types add the order type in full-width
                // brackets. The guider side gets the second amount getter.
                holder.setText(R.id.order_item_date, orderDateFormat.format(new Date(bean.dnStartTime)))
                        .setText(R.id.order_item_name, bean.dnMyIdentity == 1 ? bean.dnDirRealName : bean.dnDirNickName)
                        .setText(R.id.order_item_status, bean.getStatus())
                        .setText(R.id.order_item_id, bean.getOrderNumber())
                        .setText(R.id.order_item_service_type, bean.dnServiceType==5?UserInfo.getServiceString(bean.dnServiceType):UserInfo.getServiceString(bean.dnServiceType) + "（" + bean.getOrderType() + "）")
                        .setText(R.id.order_item_time, orderTimeDateFormat.format(new Date(bean.dnStartTime)) + "-" + orderTimeDateFormat.format(new Date(bean.dnEndTime)))
                        .setText(R.id.order_item_desc, bean.getDesc())
                        .setText(R.id.order_item_money,bean.dnDoctorId==soulId?bean.getOrderAmount2():bean.getOrderAmount())
                        .setText(R.id.order_item_btn_summary, bean.getEvaluateOrSummaryLabel(soulId));
                // On the guider side, the refund button follows canCancle and the evaluate button
                // is hidden; on the user side it follows canRefund and canEvaluate. Either way the
                // refund button is hidden when isRightNow is true.
                if (bean.dnDoctorId == soulId) {
                    holder.setVisible(R.id.order_item_label_guider, true);
                    holder.setVisible(R.id.order_item_label_user, false);
                    holder.setVisible(R.id.order_item_btn_refund, bean.canCancle(bean.dnOrderStatus, soulId) && !bean.isRightNow());
                    holder.setVisible(R.id.order_item_btn_evaluate, false);
                } else {
                    holder.setVisible(R.id.order_item_label_guider, false);
                    holder.setVisible(R.id.order_item_label_user, true);
                    holder.setVisible(R.id.order_item_btn_refund, bean.canRefund(soulId) && !bean.isRightNow());
                    holder.setVisible(R.id.order_item_btn_evaluate, bean.canEvaluate(soulId));
                }
                // The join and summary-detail buttons are set hidden on every row; accept and
                // refuse show together under the same condition.
                holder.setVisible(R.id.order_item_btn_pay, bean.showPay())
                        .setVisible(R.id.order_item_btn_join, false)
                        .setVisible(R.id.order_item_btn_appeal, false)
                        .setVisible(R.id.order_item_btn_summary, bean.canSummary(soulId))
                        .setVisible(R.id.order_item_btn_show_evaluate_detail, bean.canShowEvaluateDetail())
                        .setVisible(R.id.order_item_btn_show_summary_detail, false)
                        .setVisible(R.id.order_item_btn_show_refund_detail, bean.canShowRefundDetail())
                        .setVisible(R.id.order_item_btn_g_ok, bean.showOkOrCancel(soulId) && !bean.isRightNow())
                        .setVisible(R.id.order_item_btn_g_cancel, bean.showOkOrCancel(soulId) && !bean.isRightNow());

                // Finished orders get a grey, filled summary button and the rest a blue outlined
                // one. Both branches set background and colour so a recycled row does not keep the
                // other style.
                if (bean.isOver(soulId)) {
                    holder.getView(R.id.order_item_btn_summary).setBackgroundResource(R.drawable.order_over_bg);
                    ((TextView) holder.getView(R.id.order_item_btn_summary)).setTextColor(Color.parseColor("#8f8f8f"));
                } else {
                    holder.getView(R.id.order_item_btn_summary).setBackgroundResource(R.drawable.order_btn_stroke);
                    ((TextView) holder.getView(R.id.order_item_btn_summary)).setTextColor(Color.parseColor("#4EABEB"));
                }

                // Each button carries its row's bean as a tag, which the click listeners pass on
                // as the Message's obj.
                holder.setTag(R.id.order_item_btn_g_ok, bean)
                        .setTag(R.id.order_item_btn_g_cancel, bean)
                        .setTag(R.id.order_item_btn_join, bean)
                        .setTag(R.id.order_item_btn_pay, bean)
                        .setTag(R.id.order_item_btn_summary, bean)
                        .setTag(R.id.order_item_btn_show_evaluate_detail, bean)
                        .setTag(R.id.order_item_btn_show_summary_detail, bean)
                        .setTag(R.id.order_item_btn_show_refund_detail, bean)
                        .setTag(R.id.order_item_btn_refund, bean)
                        .setTag(R.id.order_item_btn_evaluate, bean);

                // These buttons get listeners here. A second tap caught by the
                // double-click check is dropped, so one tap posts at most one message.
                holder.setOnClickListener(R.id.order_item_btn_show_refund_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isDoubleClick()) {
                            Message m = new Message();
                            m.what = R.id.order_item_btn_show_refund_detail;
                            m.obj = v.getTag();
                            clickOrderHandler.sendMessage(m);
                        }
                    }
                }).setOnClickListener(R.id.order_item_btn_g_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isDoubleClick()) {
                            Message m = new Message();
                            m.what = R.id.order_item_btn_g_ok;
                            m.obj = v.getTag();
                            clickOrderHandler.sendMessage(m);
                        }
                    }
                }).setOnClickListener(R.id.order_item_btn_g_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isDoubleClick()) {
                            Message m = new Message();
                            m.what = R.id.order_item_btn_g_cancel;
                            m.obj = v.getTag();
                            clickOrderHandler.sendMessage(m);
                        }
                    }
                }).setOnClickListener(R.id.order_item_btn_refund, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isDoubleClick()) {
                            Message m = new Message();
                            m.what = R.id.order_item_btn_refund;
                            m.obj = v.getTag();
                            clickOrderHandler.sendMessage(m);
                        }
                    }
                }).setOnClickListener(R.id.order_item_btn_pay, orderBtnClick)
                        .setOnClickListener(R.id.order_item_btn_evaluate, orderBtnClick)
                        .setOnClickListener(R.id.order_item_btn_summary, orderBtnClick)
                        .setOnClickListener(R.id.order_item_btn_show_evaluate_detail, orderBtnClick);
            }
        };



        findViewById(R.id.schedule_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ScheduleCalendarActivity.class);
            }
        });
        // The list starts empty until the first reply, which the list-end listeners then refresh
        // or extend.
        mOrderAdapterDatas = new ArrayList<OrderBean>();
        mOrderList = (VListView) findViewById(R.id.order_list);
        mOrderList.setAdapter(mOrderAdapter);
        mOrderList.setXListViewListener(this);
        mOrderList.setPullRefreshEnable(true);
        mOrderList.setPullLoadEnable(true);
    }

    /**
     * Each tag highlights itself, returns to page 1, sets its status filter and reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_tag_all:
                resetTagSelect(v);
                currentPage = 1;
                orderStatus = -1;
                initData();
                break;
            case R.id.order_tag_1:
                resetTagSelect(v);
                currentPage = 1;
                orderStatus = 1;
                initData();
                break;
            case R.id.order_tag_3:
                resetTagSelect(v);
                currentPage = 1;
                orderStatus = 3;
                initData();
                break;
            case R.id.order_tag_5:
                resetTagSelect(v);
                currentPage = 1;
                orderStatus = 5;
                initData();
                break;
        }
    }

    /**
     * Clears background and greys text on all four tags, then highlights v; v must be a TextView.
     */
    private void resetTagSelect(View v) {
        orderTagAll.setBackground(null);
        orderTag1.setBackground(null);
        orderTag3.setBackground(null);
        orderTag5.setBackground(null);
        orderTagAll.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag1.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag3.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag5.setTextColor(Color.parseColor("#bdbdbd"));

        ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.chromeColor));
        v.setBackground(ContextCompat.getDrawable(this, R.drawable.mine_order_tag));
    }

    /**
     * Pull-down reload of page 1 for the current tag; also used after a confirm reply and on
     * resume.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        initData();
    }

    /**
     * Moves to the next page before requesting it, so the reply's requestPage matches the new
     * currentPage and is appended.
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        initData();
    }

    /**
     * Shared listener for pay, evaluate, summary and evaluate-detail. It uses the view id as the
     * message code, which matches those button cases in clickOrderHandler.
     */
    private View.OnClickListener orderBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtils.isDoubleClick()) {
                Message m = new Message();
                m.what = v.getId();
                m.obj = v.getTag();
                clickOrderHandler.sendMessage(m);
            }
        }
    };

    /**
     * Ends both pull states together and stamps the list with the current local time in
     * "yyyy-MM-dd HH:mm:ss".
     */
    private void onLoad() {
        mOrderList.stopRefresh();
        mOrderList.stopLoadMore();
        Date data = new Date(System.currentTimeMillis());
        mOrderList.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(data));
    }


    /**
     * Acts on row button clicks posted as messages: msg.what is the button id and msg.obj the
     * row's OrderBean. It runs on the thread that built the activity, and several branches toast
     * and return when the bean is null.
     */
    private Handler clickOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new TransToJson();
            switch (msg.what) {
                case R.id.order_item_btn_g_ok:
                    // Accept: the confirm request takes 1, the order id, and soulId when positive,
                    // otherwise the logged-in user's id.
                    final ReqOrderConfirm agree = new ReqOrderConfirm(1);
                    OrderBean bean = (OrderBean) msg.obj;
                    if (bean == null) {
                        makeShortToast("获取订单失败");
                        return;
                    }
                    agree.dnOrderId = bean.dnOrderId;
                    agree.dnSoulId = soulId > 0 ? soulId : AppConfig.userBean.dnUserId;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "respappoint", new TransToJson(agree), new StringCallback() {
                        @Override
                        public void onSuccessL(String result, RespTrans resp, int requestCode, Response response) {
                            if (resp.isOk()) {
                                makeShortToast("操作成功");
                            } else {
                                makeShortToast("操作失败");
                            }
                            // Page 1 reloads after any reply, success or not, so the row shows the
                            // server's current status.
                            onRefresh();
                        }
                    });
                    break;
                case R.id.order_item_btn_g_cancel:
                    OrderBean bean2 = (OrderBean) msg.obj;
                    // Refuse and refund both open RefundActivity with the order and soulId. Only
                    // the "from" flag differs: guider refusal here, guider refund below.
                    Intent intent = new Intent(ManagerScheduleActivity.this, RefundActivity.class);
                    intent.putExtra("intent_order", bean2);
                    intent.putExtra("intent_from", RefundActivity.FROM_GUIDER_REFUSE);
                    intent.putExtra("intent_soulid", soulId);
                    startActivity(intent);
                    break;
                case R.id.order_item_btn_refund:
                    OrderBean bean4 = (OrderBean) msg.obj;
                    Intent toRefund = new Intent(ManagerScheduleActivity.this, RefundActivity.class);
                    toRefund.putExtra("intent_order", bean4);
                    toRefund.putExtra("intent_from", RefundActivity.FROM_GUIDER);
                    toRefund.putExtra("intent_soulid", soulId);
                    startActivity(toRefund);
                    break;
                case R.id.order_item_btn_show_refund_detail:
                    OrderBean bean5 = (OrderBean) msg.obj;
                    if (bean5 == null) {
                        makeShortToast("获取订单失败");
                        return;
                    }
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("bean", bean5);
                    bundle1.putInt("type", OrderDetailActivity.SHOW_LAYOUT_REFUND);
                    // Opens the detail in guider mode when the order's doctor is the logged-in
                    // user or when any person id was passed in.
                    bundle1.putBoolean("isGuider", bean5.dnDoctorId == AppConfig.userBean.dnUserId || soulId > 0);
                    bundle1.putInt("intent_soulid", soulId);
                    openActivity(OrderDetailActivity.class, bundle1);
                    // Marks the detail visit so returning to this screen skips one reload.
                    isCheck = true;
                    break;
                case R.id.order_item_btn_show_summary_detail:
                    OrderBean bean8 = (OrderBean) msg.obj;
                    if (bean8 == null) {
                        makeShortToast("获取订单失败");
                        return;
                    }
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("bean", bean8);
                    bundle3.putInt("type", OrderDetailActivity.SHOW_LAYOUT_SUMMARY);
                    openActivity(OrderDetailActivity.class, bundle3);
                    isCheck = true;
                    break;
                case R.id.order_item_btn_evaluate:
                    OrderBean bean7 = (OrderBean) msg.obj;
                    Intent toEvaluate = new Intent(ManagerScheduleActivity.this, OrderEvaluateActivity.class);
                    toEvaluate.putExtra("orderBean", bean7);
                    startActivity(toEvaluate);
                    break;
                case R.id.order_item_btn_show_evaluate_detail:
                    OrderBean bean6 = (OrderBean) msg.obj;
                    if (bean6 == null) {
                        makeShortToast("获取订单失败");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean6);
                    bundle.putInt("type", OrderDetailActivity.SHOW_LAYOUT_EVALUATE);
                    openActivity(OrderDetailActivity.class, bundle);
                    isCheck = true;
                    break;
                case R.id.order_item_btn_summary:
                    OrderBean bean9 = (OrderBean) msg.obj;
                    if (bean9 == null) {
                        makeShortToast("获取订单失败");
                        return;
                    }
                    Bundle bundle4 = new Bundle();
                    bundle4.putSerializable("bean", bean9);
                    openActivity(OrderSummaryActivity.class, bundle4);
                    break;

                case R.id.order_item_btn_join:
                    OrderBean joinBean = (OrderBean) msg.obj;
                    // Join is refused until the order allows a session.
                    if (!joinBean.canJoin()) {
                        makeShortToast("未到可会话时间");
                        return;
                    }
                    int toUserId;
                    // The chat partner is the other side of the order: the order's user when the
                    // logged-in user is the doctor, otherwise the doctor.
                    if (joinBean.dnDoctorId == AppConfig.userBean.dnUserId) {
                        toUserId = joinBean.dnOrderUserId;
                    } else {
                        toUserId = joinBean.dnDoctorId;
                    }
                    MyApplication.chatTo = toUserId;
                    MyApplication.chatToUser = UserCache.getInstance().getUser(toUserId);

                    // With no usable cached user, a network fetch is started and the user is asked
                    // to try again.
                    if (MyApplication.chatToUser == null || MyApplication.chatToUser.dnUserId <= 0) {
                        UserCache.getInstance().getUserByNetwork(joinBean.dnOrderUserId);
                        makeShortToast("获取用户信息失败，请稍后尝试");
                        return;
                    }
                    MyApplication.tempRelationship = true;
                    int myIdentity = joinBean.dnMyIdentity;
                    int againstIdentity = joinBean.dnAgainstIdentity;
                    // When the logged-in user is the doctor, the bean's two identities are stored
                    // swapped, so the globals always describe the logged-in user first.
                    if (joinBean.dnDoctorId == AppConfig.userBean.dnUserId) {
                        MyApplication.getInstance().myIdentity = againstIdentity;
                        MyApplication.getInstance().otherIdentity = myIdentity;
                    } else {
                        MyApplication.getInstance().myIdentity = joinBean.dnMyIdentity;
                        MyApplication.getInstance().otherIdentity = joinBean.dnAgainstIdentity;
                    }
                    //跳转到会话页面
                    Bundle bb = new Bundle();
                    bb.putSerializable("orderBean", joinBean);
                    openActivity(ChatActivity.class, bb);
                    // This screen closes once the chat opens.
                    finish();
                    break;
                case R.id.order_item_btn_pay:
                    OrderBean bean3 = (OrderBean) msg.obj;
                    Bundle bb1 = new Bundle();
                    bb1.putSerializable("bean", bean3);
                    openActivity(OrderPayActivity.class, bb1);
                    break;
            }
        }
    };



    /**
     * Reloads page 1 on every resume except the first one after a detail screen, then clears the
     * flag so the next resume reloads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!isCheck){
            currentPage=1;
            onRefresh();
        }
        isCheck=false;
    }
    /**
     * Back first dismisses a showing popup and leaves the screen only when none is showing.
     */
    @Override
    public void onBackPressed() {
        if(canclePopup!=null&&canclePopup.isShowing()) {
            canclePopup.dismiss();
        }else{
            super.onBackPressed();
        }
    }
}
