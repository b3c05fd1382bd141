/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh list, filtered by one of four
 * status tags, and sends each row's buttons to the matching screen or server call. Tag taps,
 * pull-refresh, load-more and onResume all set currentPage and orderStatus and then call initData.
 * initData posts the "orderlist" request and, when the reply comes, either replaces or extends the
 * list data. The adapter's convert decides for each row which labels, amounts and buttons show,
 * based on whether the current user is the order's doctor. Every row button sends a Message to
 * clickOrderHandler, and isCheck links the detail cases to onResume so that coming back from a
 * detail screen skips the automatic reload.
 */
package com.quanomex.Quanomex.mine;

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

public class GuiderScheduleActivity extends BaseActivity implements View.OnClickListener, VListView.IXListViewListener {

    /**
     * One formatter gives the row's day and the other its hour:minute start-end range. Both are
     * shared by every row that convert binds, so they are only used on the main thread.
     */
    private SimpleDateFormat orderDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    private SimpleDateFormat orderTimeDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * The four filter tags. resetTagSelect restyles all four before highlighting the tapped one.
     */
    private TextView orderTagAll, orderTag1, orderTag3, orderTag5;
    private CommonAdapter mOrderAdapter;
    /**
     * List behind the adapter. A page-1 reply replaces it with the server's list, and a later
     * page's reply adds its orders to the end.
     */
    private List<OrderBean> mOrderAdapterDatas;
    private VListView mOrderList;

    /**
     * 1-based page sent with the next request. Tags, onRefresh and onResume set it back to 1, and
     * onLoadMore raises it by one.
     */
    private int currentPage = 1;
    /**
     * Status filter sent to the server. The all tag sets -1, and the other three tags set
     * OrderBean status constants.
     */
    private int orderStatus = -1;
    /**
     * Set to true when a detail screen is opened, so the next onResume skips its reload. onResume
     * clears it after checking it.
     */
    private boolean isCheck;

    private int canJoinTime;
    /**
     * Order id from the launching intent, or 0 if the extra is absent. After each accepted reply
     * the list scrolls to the row whose dnOrderId matches it.
     */
    Long ids = null;
    private DNInputPopupView canclePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider_schedule);
        // The appoint-into time is read from the cached GlobalConfigBean once, at creation.
        canJoinTime = GlobalConfigBean.getCacheAppoint_into_time();
        ids = getIntent().getLongExtra("id", 0);
        // initView must run before initData, because the reply callback uses mOrderAdapter and
        // mOrderList, which initView creates. onResume runs after this with isCheck still false,
        // so a second page-1 request is sent straight away.
        initView();
        initData();
    }

    /**
     * Builds an order-list request from the current page, status and user id and posts it. The
     * callback keeps the page and status as they were when the request was sent, so it can compare
     * them with the fields when the reply arrives.
     */
    private void initData() {
        ReqOrderList req = new ReqOrderList();
        // Local copies are needed because a tag tap, refresh or load-more can change currentPage
        // and orderStatus while this request is in flight.
        final int requestPage = currentPage;
        req.dnPage = requestPage;
        req.dnOrderStatus = orderStatus;
        final int requestStatus = orderStatus;
        req.dnSoulId = AppConfig.userBean.dnUserId;

        // Every request carries the current page, the status filter and the signed-in user's id.
        // The shared success callback decides between replace and append from the requested page.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "orderlist",
                new TransToJson(req), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        RespOrderList resp = trans.toJavaObj(RespOrderList.class);
                        // The server time is stored globally before the staleness check, so even a
                        // reply that is then dropped updates it.
                        MyApplication.serverTime = resp.dnServerTime;
                        // A reply for another tag, or a load-more reply that a refresh overtook,
                        // is dropped.
                        if (requestStatus != orderStatus || requestPage > currentPage) {
                            // Example: after load-more sets currentPage to 2, a pull-refresh sets
                            // it back to 1. The page-2 reply then has requestPage 2 > currentPage
                            // 1 and is ignored, so page-2 orders are not added after the new first
                            // page.
                            return;
                        }
                        // Page 1 puts the reply's list in place as both the field and the
                        // adapter's items. Later pages add their orders to the field's list.
                        if (requestPage == 1) {
                            mOrderAdapterDatas = resp.dnOrderList;
                            mOrderAdapter.setItems(mOrderAdapterDatas);
                        } else {
                            mOrderAdapterDatas.addAll(resp.dnOrderList);
                        }
                        // Stops both the refresh and the load-more indicators, whichever one
                        // started this request.
                        onLoad();
                        mOrderAdapter.notifyDataSetChanged();
                        // Every row is checked, so if several match, the last match sets the
                        // selection. This runs after every accepted reply, so each refresh or
                        // load-more scrolls back to the order given in the intent.
                        for (int i = 0; i < mOrderAdapterDatas.size(); i++) {
                            OrderBean bean = mOrderAdapterDatas.get(i);
                            if (bean.dnOrderId == ids)
                                mOrderList.setSelection(i);
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuiderScheduleActivity.this.finish();
            }
        });

        orderTagAll = (TextView) findViewById(R.id.order_tag_all);
        orderTag1 = (TextView) findViewById(R.id.order_tag_1);
        orderTag3 = (TextView) findViewById(R.id.order_tag_3);
        orderTag5 = (TextView) findViewById(R.id.order_tag_5);

        orderTagAll.setOnClickListener(this);
        orderTag1.setOnClickListener(this);
        orderTag3.setOnClickListener(this);
        orderTag5.setOnClickListener(this);

        // convert runs each time a row is bound, including when a view is reused for another
        // order. That is why every style and visibility below is set in both branches and never
        // only in one.
        mOrderAdapter = new CommonAdapter(this, R.layout.order_item) {
            @Override
            protected void convert(ViewHolder holder, int position, Object item) {
                OrderBean bean = (OrderBean) item;
                // The name shows dnDirRealName when dnMyIdentity is 1 and dnDirNickName otherwise.
                // The chat service shows only its label, and other services add the order type in
                // full-width brackets. The doctor sees getOrderAmount2, and the other party sees
                // getOrderAmount.
                holder.setText(R.id.order_item_date, orderDateFormat.format(bean.dnStartTime))
                        .setText(R.id.order_item_name, bean.dnMyIdentity == 1 ? bean.dnDirRealName : bean.dnDirNickName)
                        .setText(R.id.order_item_status, bean.getStatus())
                        .setText(R.id.order_item_id, bean.getOrderNumber())
                        .setText(R.id.order_item_service_type, bean.dnServiceType == UserInfo.ServicePrice.SERVICE_CHAT?UserInfo.getServiceString(bean.dnServiceType) : UserInfo.getServiceString(bean.dnServiceType) + "（" + bean.getOrderType() + "）")
                        .setText(R.id.order_item_time, orderTimeDateFormat.format(bean.dnStartTime) + "-" + orderTimeDateFormat.format(bean.dnEndTime))
                        .setText(R.id.order_item_desc, bean.getDesc())
                        .setText(R.id.order_item_money, bean.dnDoctorId == AppConfig.userBean.dnUserId ? bean.getOrderAmount2() : bean.getOrderAmount())
                        .setText(R.id.order_item_btn_summary, bean.getEvaluateOrSummaryLabel());
                // The current user is this order's doctor. The doctor label shows, the refund
                // button depends on canCancle for the order's status and is hidden for right-now
                // orders, and evaluate is always hidden.
                if (bean.dnDoctorId == AppConfig.userBean.dnUserId) {
                    holder.setVisible(R.id.order_item_label_guider, true);
                    holder.setVisible(R.id.order_item_label_user, false);
                    holder.setVisible(R.id.order_item_btn_refund, bean.canCancle(bean.dnOrderStatus) && !bean.isRightNow());
                    holder.setVisible(R.id.order_item_btn_evaluate, false);
                } else {
                    // The current user is the other party. The user label shows, refund depends on
                    // canRefund and not isRightNow, and evaluate depends on canEvaluate.
                    holder.setVisible(R.id.order_item_label_guider, false);
                    holder.setVisible(R.id.order_item_label_user, true);
                    holder.setVisible(R.id.order_item_btn_refund, bean.canRefund() && !bean.isRightNow());
                    holder.setVisible(R.id.order_item_btn_evaluate, bean.canEvaluate());
                }
                // The appeal and summary-detail buttons are hidden on every row. The accept and
                // refuse buttons share one condition and are hidden for right-now orders.
                holder.setVisible(R.id.order_item_btn_pay, bean.showPay())
                        .setVisible(R.id.order_item_btn_join, bean.canShowJoin())
                        .setVisible(R.id.order_item_btn_appeal, false)
                        .setVisible(R.id.order_item_btn_summary, bean.canSummary())
                        .setVisible(R.id.order_item_btn_show_evaluate_detail, bean.canShowEvaluateDetail())
                        .setVisible(R.id.order_item_btn_show_summary_detail, false)
                        .setVisible(R.id.order_item_btn_show_refund_detail, bean.canShowRefundDetail())
                        .setVisible(R.id.order_item_btn_g_ok, bean.showOkOrCancel() && !bean.isRightNow())
                        .setVisible(R.id.order_item_btn_g_cancel, bean.showOkOrCancel() && !bean.isRightNow());
                // Orders that are over show the summary button in grey on the over background.
                // Other orders show it in blue on the stroke background.
                if (bean.isOver()){
                    holder.getView(R.id.order_item_btn_summary).setBackgroundResource(R.drawable.order_over_bg);
                    ((TextView)holder.getView(R.id.order_item_btn_summary)).setTextColor(Color.parseColor("#8f8f8f") );
                }else {
                    holder.getView(R.id.order_item_btn_summary).setBackgroundResource(R.drawable.order_btn_stroke);
                    ((TextView)holder.getView(R.id.order_item_btn_summary)).setTextColor(Color.parseColor("#4EABEB") );
                }
                // This runs after the refund visibility was set above, so a joinable order always
                // hides refund here, whatever the role-based check gave. The else branch keeps
                // that earlier visibility and only restyles refund as filled and join as grey.
                if (bean.canJoin()){
                    holder.getView(R.id.order_item_btn_refund).setVisibility(View.GONE);
                    holder.getView(R.id.order_item_btn_join).setBackgroundResource(R.drawable.order_btn_stroke);
                    ((TextView)holder.getView(R.id.order_item_btn_join)).setTextColor(Color.parseColor("#4EABEB") );
                }else {
                    holder.getView(R.id.order_item_btn_refund).setBackgroundResource(R.drawable.order_btn_shape);
                    ((TextView)holder.getView(R.id.order_item_btn_refund)).setTextColor(Color.parseColor("#ffffff") );
                    holder.getView(R.id.order_item_btn_join).setBackgroundResource(R.drawable.order_over_bg);
                    ((TextView)holder.getView(R.id.order_item_btn_join)).setTextColor(Color.parseColor("#8f8f8f") );
                }

                  // Each button gets the row's bean as its tag, so its click listener reads the
                  // order that the reused view now shows, not the one it was first bound to.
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

                // Every listener below works the same way. It ignores double clicks through
                // ClickUtils, then sends the button id as what and the tagged bean as obj to
                // clickOrderHandler, so all actions are handled in one switch.
                holder.setOnClickListener(R.id.order_item_btn_pay, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickUtils.isDoubleClick()) {
                            Message m = new Message();
                            m.what = R.id.order_item_btn_pay;
                            m.obj = view.getTag();
                            clickOrderHandler.sendMessage(m);
                        }
                    }
                })
                        .setOnClickListener(R.id.order_item_btn_join, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_join;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_evaluate, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_evaluate;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_show_evaluate_detail, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_show_evaluate_detail;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        }).
                        setOnClickListener(R.id.order_item_btn_show_summary_detail, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_show_summary_detail;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_show_refund_detail, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_show_refund_detail;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_g_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_g_ok;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_g_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_g_cancel;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_summary, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_summary;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_refund, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isDoubleClick()) {
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_refund;
                                    m.obj = view.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        });
            }
        };

        // Opens the schedule calendar screen, with no extras.
        findViewById(R.id.schedule_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ScheduleCalendarActivity.class);
            }
        });

        // Starts as an empty list so the field is non-null before the first reply. The adapter is
        // not given this list; it gets its items in the page-1 branch of initData.
        mOrderAdapterDatas = new ArrayList<>();
        mOrderList = (VListView) findViewById(R.id.order_list);
        mOrderList.setAdapter(mOrderAdapter);
        // Pull-down calls onRefresh and pull-up calls onLoadMore on this activity.
        mOrderList.setXListViewListener(this);
        mOrderList.setPullRefreshEnable(true);
        mOrderList.setPullLoadEnable(true);

    }

    /**
     * Each tag restyles the tags, goes back to page 1, sets its status and reloads. Example:
     * tapping tag 1 and then tag 3 before the first reply changes orderStatus, so the callback
     * drops the tag-1 reply because its status no longer matches.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_tag_all:
                resetTagSelect(view);
                currentPage = 1;
                orderStatus = -1;
                initData();
                break;
            case R.id.order_tag_1:
                resetTagSelect(view);
                currentPage = 1;
                orderStatus = OrderBean.ORDER_STATUS_WAIT_CONFIRM;
                initData();
                break;
            case R.id.order_tag_3:
                resetTagSelect(view);
                currentPage = 1;
                orderStatus = OrderBean.ORDER_STATUS_WAIT_FOR_ASK;
                initData();
                break;
            case R.id.order_tag_5:
                resetTagSelect(view);
                currentPage = 1;
                orderStatus = OrderBean.ORDER_STATUS_FINISHED;
                initData();
                break;
            default:
                break;
        }
    }

    /**
     * First clears the background of all four tags and sets them to grey text, then highlights the
     * tapped one. The cast means the view passed in must be a TextView.
     */
    private void resetTagSelect(View view) {
        orderTagAll.setBackground(null);
        orderTag1.setBackground(null);
        orderTag3.setBackground(null);
        orderTag5.setBackground(null);
        orderTagAll.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag1.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag3.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag5.setTextColor(Color.parseColor("#bdbdbd"));
        ((TextView) view).setTextColor(ContextCompat.getColor(this, R.color.chromeColor));
        view.setBackground(ContextCompat.getDrawable(this, R.drawable.mine_order_tag));
    }

    /**
     * Page 1 with the current status. The reply replaces the list instead of extending it.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        initData();
    }

    /**
     * Raises the page before sending, for example from 1 to 2. The reply's requestPage of 2 then
     * equals currentPage, passes the check and is added to the end.
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        initData();
    }

    /**
     * Called only from accepted replies. It stops both indicators and sets the list's refresh time
     * to the current moment.
     */
    private void onLoad() {
        mOrderList.stopRefresh();
        mOrderList.stopLoadMore();
        Date data = new Date(System.currentTimeMillis());
        mOrderList.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(data));
    }

    /**
     * Created with no Looper argument while the activity is being built, so messages are handled
     * on the thread that created the activity. Each case reads the order from msg.obj, which is
     * the bean tagged on the tapped button.
     */
    private Handler clickOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TransToJson trans = new TransToJson();
            switch (msg.what) {
                // Opens payment with the order under the key "bean".
                case R.id.order_item_btn_pay:
                    // 付款
                    OrderBean orderBean = (OrderBean) msg.obj;
                    Bundle param = new Bundle();
                    param.putSerializable("bean",orderBean);
                    openActivity(OrderPayActivity.class,param);
                    break;
                case R.id.order_item_btn_join:
                    OrderBean orderBean1 = (OrderBean) msg.obj;
                    //判断是否已到可接时间
                    if (!orderBean1.canJoin()) {
                        makeShortToast("未到可会话时间");
                    }else{
                        // The chat peer is the other side of the order. If the current user is the
                        // doctor, the peer is the order's user; otherwise it is the doctor.
                        int id;
                        if (orderBean1.dnDoctorId== AppConfig.userBean.dnUserId) {
                            id = orderBean1.dnOrderUserId;
                        } else {
                            id = orderBean1.dnDoctorId;
                        }

                        // The chat target is set globally before the cache lookup, so it changes
                        // even when the lookup below fails.
                        MyApplication.chatTo = id;
                        //缓存中拿不到， 就请求接口
                        MyApplication.chatToUser= UserCache.getInstance().getUser(id);
                        // With no cached user, or one with a non-positive id, this tap only starts
                        // a network fetch and shows a toast. Chat is not opened, and the result of
                        // the fetch is not awaited here.
                        if (MyApplication.chatToUser == null || MyApplication.chatToUser.dnUserId <= 0) {
                            UserCache.getInstance().getUserByNetwork(id);
                            makeShortToast("获取用户信息失败，请稍后尝试");

                        } else {
                            // If the current user is the doctor, the order's two identities are
                            // stored the other way round. Otherwise they are stored as they come.
                            MyApplication.tempRelationship = true;
                            int curUserIdentity = orderBean1.dnMyIdentity;
                            int otherUserIdentity = orderBean1.dnAgainstIdentity;
                            if (orderBean1.dnDoctorId== AppConfig.userBean.dnUserId) {
                                MyApplication.getInstance().myIdentity = otherUserIdentity;
                                MyApplication.getInstance().otherIdentity = curUserIdentity;
                            } else {
                                MyApplication.getInstance().myIdentity = orderBean1.dnMyIdentity;
                                MyApplication.getInstance().otherIdentity = orderBean1.dnAgainstIdentity;
                            }
                            Bundle bundle1 = new Bundle();
                            bundle1.putSerializable("orderBean",orderBean1);
                            openActivity(ChatActivity.class,bundle1);
                            // The schedule screen closes once chat is opened.
                            finish();
                        }

                    }
                    break;
                // Opens the evaluation screen with the order as the extra "orderBean".
                case R.id.order_item_btn_evaluate:
                    // 评价

                    orderBean = (OrderBean) msg.obj;
                    Intent toEvaluate = new Intent(GuiderScheduleActivity.this, OrderEvaluateActivity.class);
                    toEvaluate.putExtra("orderBean", orderBean);
                    startActivity(toEvaluate);
                    break;
                // A null tag shows a failure toast and opens nothing. The same guard is used in
                // the detail cases below.
                case R.id.order_item_btn_summary:
                    orderBean = (OrderBean) msg.obj;
                    if (orderBean == null) {
                        makeShortToast("获取订单失败");
                        break;
                    }
                   Bundle param1 = new Bundle();
                    param1.putSerializable("bean",orderBean);
                    openActivity(OrderSummaryActivity.class,param1);
                    break;
                // The detail screen in evaluate layout gets the current user's id. Setting isCheck
                // stops the list from reloading on return.
                case R.id.order_item_btn_show_evaluate_detail:
                    orderBean = (OrderBean) msg.obj;
                    if (orderBean == null) {
                        makeShortToast("获取订单失败");
                        break;
                    }

                    param1 = new Bundle();
                    param1.putSerializable("bean", orderBean);
                    param1.putInt("type", OrderDetailActivity.SHOW_LAYOUT_EVALUATE);
                    param1.putInt("intent_soulid", AppConfig.userBean.dnUserId);
                    openActivity(OrderDetailActivity.class,param1);
                    isCheck = true;
                    break;
                // Same as the evaluate detail above, but in the summary layout.
                case R.id.order_item_btn_show_summary_detail:
                    orderBean = (OrderBean) msg.obj;
                    if (orderBean == null) {
                        makeShortToast("获取订单失败");
                        break;
                    }
                    param1 = new Bundle();
                    param1.putSerializable("bean", orderBean);
                    param1.putInt("type", OrderDetailActivity.SHOW_LAYOUT_SUMMARY);
                    param1.putInt("intent_soulid", AppConfig.userBean.dnUserId);
                    openActivity(OrderDetailActivity.class,param1);
                    isCheck = true;
                    break;
                // The refund layout gets an isGuider flag instead of the user id. It is true when
                // the current user is the order's doctor.
                case R.id.order_item_btn_show_refund_detail:
                    orderBean = (OrderBean) msg.obj;
                    if (orderBean == null) {
                        makeShortToast("获取订单失败");
                        break;
                    }
                    param1 = new Bundle();
                    param1.putSerializable("bean", orderBean);
                    param1.putInt("type", OrderDetailActivity.SHOW_LAYOUT_REFUND);
                    param1.putBoolean("isGuider", orderBean.dnDoctorId == AppConfig.userBean.dnUserId);
                    openActivity(OrderDetailActivity.class,param1);
                    isCheck = true;
                    break;
                // The refund screen is told whether it was opened by the doctor or by the user.
                // This follows the same role check that convert used to show the button.
                case R.id.order_item_btn_refund:
                    orderBean = (OrderBean) msg.obj;

                    Intent intent = new Intent(GuiderScheduleActivity.this, RefundActivity.class);
                    intent.putExtra("intent_order", orderBean);
                    if (orderBean.dnDoctorId == AppConfig.userBean.dnUserId) {
                        intent.putExtra("intent_from", RefundActivity.FROM_GUIDER);
                    } else {
                        intent.putExtra("intent_from", RefundActivity.FROM_USER);
                    }
                    startActivity(intent);
                    break;
                case R.id.order_item_btn_g_ok:
                    //医师接受，确认预约请求
                    ReqOrderConfirm agree = new ReqOrderConfirm(1);
                    orderBean = (OrderBean) msg.obj;
                    if (orderBean == null) {
                        makeShortToast("获取订单失败");
                        break;
                    }
                    // The confirmation carries the order id and the current user's id.
                    agree.dnOrderId = orderBean.dnOrderId;
                    agree.dnSoulId = AppConfig.userBean.dnUserId;

                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "respappoint",
                            new TransToJson(agree), new StringCallback() {
                                @Override
                                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                                    if (trans.isOk()) {
                                        makeShortToast("操作成功");
                                    } else {
                                        makeShortToast("操作失败");
                                    }
                                    // Reloads page 1 after both success and failure, so the row
                                    // shows the status the server now holds.
                                    onRefresh();
                                }
                            });
                    break;
                // Refusing does not call the server from here. It opens the refund screen in
                // refuse mode with the current user's id.
                case R.id.order_item_btn_g_cancel:
                    // 医师拒绝
                    orderBean = (OrderBean) msg.obj;
                    Intent intent1 =new Intent(GuiderScheduleActivity.this, RefundActivity.class);
                    intent1.putExtra("intent_order", orderBean);
                    intent1.putExtra("intent_from", RefundActivity.FROM_GUIDER_REFUSE);
                    intent1.putExtra("intent_soulid",AppConfig.userBean.dnUserId);
                    startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every return to this screen reloads page 1 with the current tag, except straight after
     * opening a detail screen. The flag is then cleared, so the next resume reloads again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isCheck) {
            currentPage = 1;
            onRefresh();
        }
        isCheck = false;
    }

    /**
     * If the cancel popup exists and is showing, Back only closes it. Otherwise Back does its
     * normal job.
     */
    @Override
    public void onBackPressed() {
        if (canclePopup != null && canclePopup.isShowing()) {
            canclePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
