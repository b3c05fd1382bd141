/*
 * Shows the signed-in user's orders in a paged pull-to-refresh list, filtered by one of five
 * status tags. initData posts the current page number and status filter to the order-list
 * endpoint, and the reply either replaces the list (page 1) or is appended to it before onLoad
 * stops the list's loading indicators. Tag clicks, pull-to-refresh, onResume and a successful
 * accept or decline all reset currentPage to 1 before reloading, while load-more increments it
 * first. Each row's buttons carry their OrderBean as a view tag and post a Message keyed by the
 * button id to clickOrderHandler, which opens the payment, refund, chat, evaluation or detail
 * screen. The isCheck flag lets onResume skip its reload after a detail screen is closed.
 */
package com.quanomex.Quanomex.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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
import com.quanomex.Quanomex.views.listviews.VListView;
import com.quanomex.Quanomex.views.listviews.VListView.IXListViewListener;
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
 * 订单界面
 */
public class OrderActivity extends BaseActivity implements OnClickListener, IXListViewListener {

    /**
     * Row adapter built in initView; its convert binds one OrderBean to the order_item layout for
     * each visible row.
     */
    private CommonAdapter mAdapter;
    private VListView mOrderList;
    /**
     * Starts as an empty list in initView and is swapped for the server's list when a page-1 reply
     * arrives.
     */
    private List<OrderBean> mDatas;
    private ImageView back;

    /**
     * The five status tabs; onClick maps each one to an orderStatus value and resetTagSelect
     * highlights only the tapped one.
     */
    private TextView orderTagAll;
    private TextView orderTag0;
    private TextView orderTag1;
    private TextView orderTag3;
    private TextView orderTag5;

    /**
     * Row formatters: the first fills the date label, the second formats start and end as
     * "HH:mm-HH:mm" for the time label.
     */
    private SimpleDateFormat orderDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    private SimpleDateFormat orderTimeDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Pages are 1-based; currentPage is reset to 1 for any fresh load and raised by onLoadMore.
     */
    private int currentPage =1;
    /**
     * -1 is the filter sent for the "all" tag; the other tags use OrderBean status constants.
     */
    private int orderStatus = -1;
    /**
     * Read once in onCreate from the cached global config.
     */
    private  int canJoinTime;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        canJoinTime = GlobalConfigBean.getCacheAppoint_into_time();

        // initView must run first because the reply callback of initData uses mAdapter and
        // mOrderList, both created there.
        initView();
        initData();
    }

    private void initData() {
        // Request carries the page, the status filter and the signed-in user's id, and is posted
        // as JSON to the orderlist endpoint.
        ReqOrderList reqOrderBean = new ReqOrderList();
        reqOrderBean.dnPage = currentPage;
        reqOrderBean.dnOrderStatus = orderStatus;

        reqOrderBean.dnSoulId  = AppConfig.userBean.dnUserId;
        // Copies taken at send time so the reply can be compared with the state when it arrives.
        // Example: page 2 of "all" is requested, then tag_0 is tapped, giving currentPage 1 and
        // the wait-for-pay status; the late page-2 reply fails the check and is dropped.
        final int requestPage = currentPage;
        final int requestStatus = orderStatus;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL+"orderlist",new TransToJson(reqOrderBean),new StringCallback() {
            @Override
            public void onSuccessL(String content, RespTrans tReqTrans, int flag, Response response) {
                // A refused list carries no dnData; it is handled as a failed request.
                if (!tReqTrans.isOk()) {
                    // Routing through onErrorL means a refused reply also gets the page rollback
                    // and the indicator reset.
                    onErrorL(flag, response);
                    return;
                }
                // Despite its name this holds the parsed reply; it shadows the request variable of
                // the enclosing method.
                RespOrderList reqOrderBean = tReqTrans.toJavaObj(RespOrderList.class);
                // Stored before the staleness check, so even a reply that is then dropped updates
                // the shared server time.
                MyApplication.serverTime = reqOrderBean.dnServerTime;
                // Page 1 replaces mDatas with the server list and hands that list to the adapter.
                // Later pages are appended to the same mDatas; a response whose page or tag no
                // longer matches the current one (after a tag switch or refresh) is dropped.
                if(requestPage != currentPage || requestStatus != orderStatus){
                    return;
                }
                if(requestPage == 1){
                    mDatas = reqOrderBean.dnOrderList;
                    mAdapter.setItems(mDatas);
                }else{
                    mDatas.addAll(reqOrderBean.dnOrderList);
                }
                // Stops whichever indicator, refresh or load-more, started this request.
                onLoad();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorL(int flag, Response response) {
                // The base class handles the failure first; the page rollback and indicator reset
                // follow.
                super.onErrorL(flag, response);
                // A failed load-more gives its page back, so the next one asks for it again.
                if (requestPage > 1 && requestPage == currentPage && requestStatus == orderStatus) {
                    currentPage--;
                }
                onLoad();
            }
        });

    }

    /**
     * Looks up the views, creates the refund popup, sends all five tag clicks to this activity's
     * onClick, builds the row adapter and enables both pull-to-refresh and load-more.
     */
    @Override
    protected void initView() {

        // Created before anything else here so that onBackPressed can always query it.
        refundView = new PopupRefundView(this);

        back = (ImageView) findViewById(R.id.order_back);
        back.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        orderTagAll = (TextView) findViewById(R.id.order_tag_all);
        orderTag0 = (TextView) findViewById(R.id.order_tag_0);
        orderTag1 = (TextView) findViewById(R.id.order_tag_1);
        orderTag3 = (TextView) findViewById(R.id.order_tag_3);
        orderTag5 = (TextView) findViewById(R.id.order_tag_5);
        orderTagAll.setOnClickListener(this);
        orderTag0.setOnClickListener(this);
        orderTag1.setOnClickListener(this);
        orderTag3.setOnClickListener(this);
        orderTag5.setOnClickListener(this);

        // convert may run on a recycled row, so every visibility, colour, background and enabled
        // state it changes is set again on each bind to clear the previous order's state.
        mAdapter = new CommonAdapter(this, R.layout.order_item) {
            @Override
            protected void convert(ViewHolder holder, int position, Object item) {
                OrderBean bean = (OrderBean) item;

                // The name label shows the real name when dnAgainstIdentity is 1, otherwise the
                // nickname. The chat service shows only its service name; any other service
                // appends the order type in full-width brackets, so service "A" with order type
                // "B" reads "A（B）".
                holder.setText(R.id.order_item_date, orderDateFormat.format(bean.dnStartTime))
                        .setText(R.id.order_item_name, bean.dnAgainstIdentity ==1?bean.dnDirRealName:bean.dnDirNickName)
                        .setText(R.id.order_item_status, bean.getStatus())
                        .setText(R.id.order_item_id, bean.getOrderNumber())
                        .setText(R.id.order_item_service_type, bean.dnServiceType==UserInfo.ServicePrice.SERVICE_CHAT?UserInfo.getServiceString(bean.dnServiceType):UserInfo.getServiceString(bean.dnServiceType) + "（" +bean.getOrderType()+"）")
                        .setText(R.id.order_item_time, orderTimeDateFormat.format(bean.dnStartTime) + "-" + orderTimeDateFormat.format(bean.dnEndTime))
                        .setText(R.id.order_item_desc,bean.getDesc())
                        .setText(R.id.order_item_money,bean.getOrderAmount())
                        .setText(R.id.order_item_btn_evaluate,bean.getEvaluateOrSummaryLabel());

                // Refund shows only when canRefund() is true and isRightNow() is false; the
                // summary buttons are always hidden and the user label always shown.
                holder.setVisible(R.id.order_item_btn_pay,bean.showPay())
                        .setVisible(R.id.order_item_btn_join,bean.canShowJoin())
                        .setVisible(R.id.order_item_btn_refund,bean.canRefund()&&!bean.isRightNow())
                        .setVisible(R.id.order_item_btn_evaluate,bean.canEvaluate())
                        .setVisible(R.id.order_item_btn_show_evaluate_detail,bean.canShowEvaluateDetail())
                        .setVisible(R.id.order_item_btn_show_summary_detail,false)
                        .setVisible(R.id.order_item_btn_show_refund_detail,bean.canShowRefundDetail())
                        .setVisible(R.id.order_item_label_user, true)
                        .setVisible(R.id.order_item_btn_summary, false);


                // A joinable order hides the refund button whatever setVisible chose and gets an
                // outlined blue join button; otherwise refund is re-enabled with white text and
                // join is greyed. Because setVisible above runs on every bind, a recycled row
                // whose refund was hidden here gets its visibility recomputed next time.
                if(bean.canJoin()){
                    holder.getView(R.id.order_item_btn_refund).setVisibility(View.GONE);
                    holder.getView(R.id.order_item_btn_join).setBackgroundResource(R.drawable.order_btn_stroke);
                    ((TextView) holder.getView(R.id.order_item_btn_join)).setTextColor(Color.parseColor("#4EABEB"));
                }else{
                    holder.getView(R.id.order_item_btn_refund).setBackgroundResource(R.drawable.order_btn_shape);
                    holder.getView(R.id.order_item_btn_refund).setEnabled(true);
                    ((TextView) holder.getView(R.id.order_item_btn_refund)).setTextColor(Color.parseColor("#ffffff"));

                    holder.getView(R.id.order_item_btn_join).setBackgroundResource(R.drawable.order_over_bg);
                    ((TextView) holder.getView(R.id.order_item_btn_join)).setTextColor(Color.parseColor("#8f8f8f"));
                }
                // Each button carries its row's bean, so a listener can pass it as the Message
                // object without looking up the row position.
                holder.setTag(R.id.order_item_btn_join,bean)
                        .setTag(R.id.order_item_btn_pay,bean)
                        .setTag(R.id.order_item_btn_refund,bean)
                        .setTag(R.id.order_item_btn_show_evaluate_detail,bean)
                        .setTag(R.id.order_item_btn_show_summary_detail,bean)
                        .setTag(R.id.order_item_btn_show_refund_detail,bean)
                        .setTag(R.id.order_item_btn_evaluate,bean);

                // All seven listeners share one shape: rapid repeats are ignored via
                // ClickUtils.isDoubleClick, then a Message whose what is the button id and whose
                // obj is the tagged bean is posted for clickOrderHandler to act on.
                holder.setOnClickListener(R.id.order_item_btn_pay, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!ClickUtils.isDoubleClick()){//判断是否是快速点击
                            Message m = new Message();
                            m.what = R.id.order_item_btn_pay;
                            m.obj = v.getTag();
                            clickOrderHandler.sendMessage(m);
                        }
                    }
                })
                        .setOnClickListener(R.id.order_item_btn_join, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!ClickUtils.isDoubleClick()){//判断是否是快速点击
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_join;
                                    m.obj = v.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_refund, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!ClickUtils.isDoubleClick()){//判断是否是快速点击
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_refund;
                                    m.obj = v.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_evaluate, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!ClickUtils.isDoubleClick()){//判断是否是快速点击
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_evaluate;
                                    m.obj = v.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_show_evaluate_detail, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!ClickUtils.isDoubleClick()){//判断是否是快速点击
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_show_evaluate_detail;
                                    m.obj = v.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_show_summary_detail, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!ClickUtils.isDoubleClick()){//判断是否是快速点击
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_show_summary_detail;
                                    m.obj = v.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        })
                        .setOnClickListener(R.id.order_item_btn_show_refund_detail, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!ClickUtils.isDoubleClick()){//判断是否是快速点击
                                    Message m = new Message();
                                    m.what = R.id.order_item_btn_show_refund_detail;
                                    m.obj = v.getTag();
                                    clickOrderHandler.sendMessage(m);
                                }
                            }
                        });
            }
        };
        mDatas = new ArrayList<OrderBean>();
        mOrderList = (VListView) findViewById(R.id.order_list);
        // setXListViewListener(this) routes pull-down to onRefresh and pull-up to onLoadMore.
        mOrderList.setAdapter(mAdapter);
        mOrderList.setXListViewListener(this);
        mOrderList.setPullRefreshEnable(true);
        mOrderList.setPullLoadEnable(true);
    }

    @Override
    public void onClick(View v) {
        // Each tag resets to page 1, stores its filter and reloads; tag_0 is wait-for-pay, tag_1
        // wait-confirm, tag_3 wait-for-ask and tag_5 finished. A late reply for the previous tag
        // is dropped by the check in initData.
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
                orderStatus = OrderBean.ORDER_STATUS_WAIT_CONFIRM;
                initData();
                break;

            case R.id.order_tag_3:
                resetTagSelect(v);
                currentPage = 1;
                orderStatus = OrderBean.ORDER_STATUS_WAIT_FOR_ASK;
                initData();
                break;

            case R.id.order_tag_5:
                resetTagSelect(v);
                currentPage = 1;
                orderStatus = OrderBean.ORDER_STATUS_FINISHED;
                initData();
                break;

            case R.id.order_tag_0:
                resetTagSelect(v);
                currentPage = 1;
                orderStatus = OrderBean.ORDER_STATUS_WAITFOR_PAY;
                initData();
                break;

            default:
                break;
        }
    }

    /**
     * Greys the text and clears the background of all five tags, then gives v the highlight colour
     * and tag drawable; v must be a TextView because of the cast.
     */
    private void resetTagSelect(View v) {
        orderTagAll.setBackground(null);
        orderTag0.setBackground(null);
        orderTag1.setBackground(null);
        orderTag3.setBackground(null);
        orderTag5.setBackground(null);

        orderTagAll.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag0.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag1.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag3.setTextColor(Color.parseColor("#bdbdbd"));
        orderTag5.setTextColor(Color.parseColor("#bdbdbd"));

        ((TextView) v).setTextColor(ContextCompat.getColor(this,R.color.chromeColor));
        v.setBackground(ContextCompat.getDrawable(this,R.drawable.mine_order_tag));
    }



    /**
     * Set when a detail screen is opened so the next onResume skips its reload; onResume clears it
     * again.
     */
    private  boolean isCheck = false;
    /**
     * Message codes are the row button ids. The no-argument Handler binds to the looper of the
     * thread that builds it, and as a field initializer it is created with the activity, so
     * messages are handled on the main thread.
     */
    private Handler clickOrderHandler = new Handler() {
        public void handleMessage(Message msg) {
             // Request envelope used only by the accept and decline cases below.
             final TransToJson transToJson = new TransToJson();

             switch (msg.what) {

                 case R.id.order_item_btn_pay://支付
                     // The bean goes to the payment screen under the key "bean".
                     OrderBean orderBean = (OrderBean) msg.obj;
                     Bundle bundle = new Bundle();
                     bundle.putSerializable("bean", orderBean);
                     openActivity(OrderPayActivity.class, bundle);

                     break;

                 case R.id.order_item_btn_refund://申请退款
                     // The refund screen gets the order plus FROM_USER as the source of the
                     // request.
                     OrderBean orderRefundBean = (OrderBean) msg.obj;
                     Intent intent = new Intent(OrderActivity.this,RefundActivity.class);
                     intent.putExtra("intent_order",orderRefundBean);
                     intent.putExtra("intent_from",RefundActivity.FROM_USER);
                     startActivity(intent);

                     break;

                 case R.id.order_item_btn_join://进入
                     // Join stops with a toast if the order can't be joined yet; otherwise it
                     // finds the other party, fills the chat globals, opens ChatActivity and
                     // closes this screen.
                     OrderBean orderJoinBean = (OrderBean) msg.obj;
                     if(!orderJoinBean.canJoin()){
                         makeShortToast("未到可会话时间");
                         return;
                     }

                     // If the current user is the order's doctor, the peer is the ordering user,
                     // else the doctor. Example: user 7 with dnDoctorId 7 and dnOrderUserId 12
                     // gets 12; user 12 on the same order gets 7.
                     int tempUserId = orderJoinBean.dnDoctorId == AppConfig.userBean.dnUserId ? orderJoinBean.dnOrderUserId : orderJoinBean.dnDoctorId;

                     MyApplication.chatTo = tempUserId;
                     MyApplication.chatToUser = UserCache.getInstance().getUser(tempUserId);

                     // A missing cache entry or non-positive id returns here, before
                     // tempRelationship and the identities are changed, though chatTo and
                     // chatToUser are already set.
                     if(MyApplication.chatToUser == null||MyApplication.chatToUser.dnUserId <= 0){
                         makeShortToast("获取用户信息失败，请稍后尝试");
                         return;
                     }

                     MyApplication.tempRelationship = true;
                     // 身份
                     int tempMyIdentity = orderJoinBean.dnMyIdentity;
                     int tempOtherIdentity = orderJoinBean.dnAgainstIdentity;
                     // When the current user is the doctor, dnMyIdentity and dnAgainstIdentity are
                     // stored swapped; otherwise they are copied as they are.
                     if(orderJoinBean.dnDoctorId == AppConfig.userBean.dnUserId){
                         MyApplication.getInstance().myIdentity = tempOtherIdentity;
                         MyApplication.getInstance().otherIdentity = tempMyIdentity;
                     }else {
                         MyApplication.getInstance().myIdentity = orderJoinBean.dnMyIdentity;
                         MyApplication.getInstance().otherIdentity = orderJoinBean.dnAgainstIdentity;
                     }


                     Bundle bundle2 = new Bundle();
                     bundle2.putSerializable("orderBean", orderJoinBean);
                     openActivity(ChatActivity.class, bundle2);
                     // Closing this screen removes it from the back stack, so leaving the chat
                     // does not return to the order list.
                     finish();
                     break;

                 case R.id.order_item_btn_evaluate://评价
                     OrderBean orderEvaluateBean = (OrderBean) msg.obj;
                     Bundle bundle3 = new Bundle();
                     bundle3.putSerializable("orderBean", orderEvaluateBean);
                     openActivity(OrderEvaluateActivity.class, bundle3);
                     break;

                 case R.id.order_item_btn_show_evaluate_detail://查看评价详情
                     // A null bean only shows a toast; isCheck is set only when the detail screen
                     // actually opens, and the two cases below follow the same pattern.
                     OrderBean orderEvaluateDetailBean = (OrderBean) msg.obj;

                     if(orderEvaluateDetailBean == null){
                         makeShortToast("获取订单失败");
                     }else{
                         Bundle bundle4 = new Bundle();
                         bundle4.putSerializable("bean", orderEvaluateDetailBean);
                         bundle4.putInt("type",OrderDetailActivity.SHOW_LAYOUT_EVALUATE);
                         openActivity(OrderDetailActivity.class, bundle4);
                         isCheck = true;
                     }
                     break;

                 case R.id.order_item_btn_show_summary_detail://查看总结
                     OrderBean summaryBean = (OrderBean) msg.obj;
                     if(summaryBean == null){
                         makeShortToast("获取订单失败");
                     }else{
                         Bundle bundle5 = new Bundle();
                         bundle5.putSerializable("bean", summaryBean);
                         bundle5.putInt("type",OrderDetailActivity.SHOW_LAYOUT_SUMMARY);
                         openActivity(OrderDetailActivity.class, bundle5);
                         isCheck = true;
                     }
                     break;

                 case R.id.order_item_btn_show_refund_detail://查看申退款
                     OrderBean refundBean = (OrderBean) msg.obj;
                     if(refundBean == null){
                         makeShortToast("获取订单失败");
                     }else{
                         Bundle bundle6 = new Bundle();
                         bundle6.putSerializable("bean", refundBean);
                         bundle6.putInt("type",OrderDetailActivity.SHOW_LAYOUT_REFUND);
                         openActivity(OrderDetailActivity.class, bundle6);
                         isCheck = true;
                     }
                     break;

                 case R.id.order_item_btn_g_cancel://拒绝

                     // Decline posts ReqOrderConfirm(0) with the order id and user id to
                     // respappoint; on success the list reloads from page 1, otherwise a failure
                     // toast is shown.
                     ReqOrderConfirm reqOrderCancel = new ReqOrderConfirm(0);
                     OrderBean orderGBean = (OrderBean) msg.obj;

                     if(orderGBean == null){
                         makeShortToast("获取订单失败");
                         return;
                     }
                     reqOrderCancel.dnOrderId = orderGBean.dnOrderId;
                     reqOrderCancel.dnSoulId = AppConfig.userBean.dnUserId;

                     transToJson.dnData = reqOrderCancel;
                     OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "respappoint", transToJson, new StringCallback() {
                         @Override
                         public void onSuccessL(String content, RespTrans tReqTrans, int flag, Response response) {

                             if (tReqTrans.isOk()) {
                                 makeShortToast("操作成功");
                                 currentPage = 1;
                                 initData();
                             } else {
                                 makeShortToast("操作失败");
                             }
                         }
                     });

                     break;

                 case R.id.order_item_btn_g_ok://接受
                     // Accept follows the decline path above but sends ReqOrderConfirm(1).
                     ReqOrderConfirm reqOrderOkBean = new ReqOrderConfirm(1);
                     OrderBean orderTemp = (OrderBean) msg.obj;
                     if(orderTemp == null){
                         makeShortToast("获取订单失败");
                         return;
                     }
                     reqOrderOkBean.dnOrderId = orderTemp.dnOrderId;
                     reqOrderOkBean.dnSoulId = AppConfig.userBean.dnUserId;
                     transToJson.dnData = reqOrderOkBean;
                     OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "respappoint", transToJson, new StringCallback() {
                         @Override
                         public void onSuccessL(String content, RespTrans tReqTrans, int flag, Response response) {

                             if (tReqTrans.isOk()) {
                                 makeShortToast("操作成功");
                                 currentPage = 1;
                                 initData();
                             } else {
                                 makeShortToast("操作失败");
                             }
                         }
                     });
                     break;
                 default:
                     break;
             }
        }
    };

    /**
     * Popup created in initView; onBackPressed checks it before finishing.
     */
    private PopupRefundView refundView;

    /**
     * Shows the refund popup for the given order.
     */
    private void doRefund(OrderBean orderBean) {
        refundView.show(orderBean);
    }



    /**
     * Pull-to-refresh always reloads from the first page.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        initData();

    }

    /**
     * Raised before the request so initData asks for the next page; initData's error path lowers
     * it again if that request fails.
     */
    @Override
    public void onLoadMore() {
        currentPage ++;
        initData();
    }


    /**
     * 刷新完毕，更新UI
     * stopRefresh
     * 刷新的时间
     * stopLoadMore
     */
    private void onLoad() {
        // Called on both success and failure so the list never stays stuck in a loading state; the
        // stamp uses the device clock, not the server time.
        mOrderList.stopRefresh();
        mOrderList.stopLoadMore();
        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String time = format.format(data);
        mOrderList.setRefreshTime(time);
    }


    /**
     * onResume also follows onCreate, so on first start a second page-1 request goes out after the
     * one from onCreate; both replies pass the staleness check and each one replaces the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a detail screen leaves the list and scroll position as they were.
        if(!isCheck){
            currentPage = 1;
            onRefresh();
        }
        isCheck = false;

    }

    /**
     * Back closes the refund popup first if it is open; only a second back finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (refundView.isShowing()) {
            refundView.dismiss();
        } else {
            this.finish();
        }
    }

}
