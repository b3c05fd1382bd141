package com.quanomex.Quanomex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.Pingpp;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.award.AwardActivity;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.main.fragment.JsInterface;
import com.quanomex.Quanomex.mine.AccountDetailActivity;
import com.quanomex.Quanomex.mine.OrderActivity;
import com.quanomex.Quanomex.mine.OrderPayActivity;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.mine.RechargeResultActivity;
import com.quanomex.Quanomex.pickerview.lib.WheelView;
import com.quanomex.Quanomex.reserve.ReserveActivity;
import com.quanomex.Quanomex.reserve.ReserveResultActivity;
import com.quanomex.Quanomex.utils.ClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import backend.Orders;

@RunWith(AppRunner.class)
public class OrdersTest {

    private static final String GUIDER = "13900000001";

    /** From the counsellor's page, a day, the first free half hour, paid from the wallet. */
    @Test
    public void bookingPaidFromTheWalletOpensTheResult() {
        Activity main = logIn("13800000001");
        long before = balance("13800000001");
        Activity reserve = openReserve(main);
        pickFirstFreeSlot(reserve);
        // tomorrow, the start wheel turned past the end: refused, and the half hour picked first is what is booked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 86400000L) + ",";
        find(reserve.getWindow().getDecorView(), v -> v.getTag() instanceof String && ((String) v.getTag()).startsWith(tomorrow)).performClick();
        Screens.await(() -> visibleText(reserve, "确定") != null);
        ((WheelView) find(reserve.getWindow().getDecorView(), v -> v instanceof WheelView)).setCurrentItem(1);
        visibleText(reserve, "确定").performClick();
        assertTrue(ShadowToast.showedToast("开始时间不能小于结束时间"));
        ((EditText) reserve.findViewById(R.id.describe_edit)).setText("最近总是睡不好想聊聊");
        reserve.findViewById(R.id.submit_btn).performClick();
        Screens.await(() -> ShadowToast.showedToast("订单支付成功"));
        assertEquals(ReserveResultActivity.class, Screens.next(reserve).getClass());
        assertEquals(before - MyApplication.reserveOrderBean.money, balance("13800000001"));
    }

    /** The reservation calendar starts on this week's Sunday and shows today in red, whatever the device's language. */
    @Test
    public void reservationCalendarMarksToday() {
        Activity reserve = openReserve(logIn("13800000001"));
        ViewGroup dates = reserve.findViewById(R.id.dateView);
        Screens.await(() -> dates.getChildCount() > 0);
        Calendar today = Calendar.getInstance();
        TextView cell = (TextView) ((ViewGroup) dates.getChildAt(0)).getChildAt(today.get(Calendar.DAY_OF_WEEK) - 1);
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), cell.getText().toString());
        assertEquals(Color.parseColor("#f96268"), cell.getCurrentTextColor());
    }

    /** The user types a description with commas and a space: the text stays as typed, no "no emoji" toast. */
    @Test
    public void describingWithPunctuationAndSpacesKeepsTheText() {
        Activity reserve = openReserve(logIn("13800000001"));
        EditText describe = reserve.findViewById(R.id.describe_edit);
        describe.setText("我最近睡不好，想聊聊, hello world");
        assertEquals("我最近睡不好，想聊聊, hello world", describe.getText().toString());
        assertFalse(ShadowToast.showedToast("不支持表情输入"));
    }

    /** My orders lists a paid order; the user cancels it, gets the money back and reads why. */
    @Test
    public void myOrdersCancelAPaidOrderAndShowTheRefund() {
        Activity main = logIn("13800000001");
        long before = balance("13800000001");
        assertTrue(book("yue").getIntValue("errCode") > 0);
        main.findViewById(R.id.mine_order).performClick();
        Activity orders = Screens.next(main);
        assertEquals(OrderActivity.class, orders.getClass());
        View row = firstRow(orders, "待确认");
        click(row, R.id.order_item_btn_refund);
        Activity refund = Screens.next(orders);
        ((EditText) refund.findViewById(R.id.refund_desc)).setText("临时有事");
        refund.findViewById(R.id.refund_commit).performClick();
        Screens.await(() -> ShadowToast.showedToast("退款申请已提交"));
        assertEquals(before, balance("13800000001"));

        orders.findViewById(R.id.order_tag_all).performClick();
        View cancelled = firstRow(orders, "已取消");
        click(cancelled, R.id.order_item_btn_show_refund_detail);
        Activity detail = Screens.next(orders);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        Screens.await(() -> "临时有事".equals(text(detail, R.id.refund_content)));
    }

    /** Signed in on another phone since, the user taps "查看更多" in my orders: refused, the footer offers it again. */
    @Test
    public void refusedLoadMoreStopsTheFooter() {
        Activity main = logIn("13800000003");
        main.findViewById(R.id.mine_order).performClick();
        Activity orders = Screens.next(main);
        Screens.await(() -> find(orders.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("最近更新")) != null);
        JSONObject elsewhere = new JSONObject();
        elsewhere.put("tele", "13800000003");
        elsewhere.put("pasw", "123456");
        assertTrue(Screens.post("logindn", elsewhere).getIntValue("errCode") > 0);
        ((View) visibleText(orders, "查看更多").getParent()).performClick();
        assertTrue(visibleText(orders, "正在加载...") != null);
        Screens.await(() -> visibleText(orders, "查看更多") != null);
    }

    /**
     * An order paid through Ping++ stays unpaid when the stand-in answers unpaid; a
     * second booking then gets 77 and the pay popup; the order is paid from my orders with the wallet.
     */
    @Test
    public void unpaidPingppOrderBlocksTheNextAndIsPaidFromMyOrders() {
        Activity main = logIn("13800000004");
        Activity reserve = openReserve(main);
        pickFirstFreeSlot(reserve);
        ((EditText) reserve.findViewById(R.id.describe_edit)).setText("想约一次倾听");
        reserve.findViewById(R.id.zhifubao_layout).performClick();
        reserve.findViewById(R.id.submit_btn).performClick();
        Screens.await(() -> ShadowToast.showedToast("您取消了支付"));

        JSONObject again = book("yue");
        assertEquals(77, again.getIntValue("errCode"));
        assertTrue(again.getJSONObject("dnData").getIntValue("dnDiff") < 0);
        reserve.findViewById(R.id.submit_btn).performClick();
        Screens.await(() -> MyApplication.sPayOrderView.isPopup());

        long before = balance("13800000004");
        main.findViewById(R.id.mine_order).performClick();
        Activity orders = Screens.next(main);
        click(firstRow(orders, "待付款"), R.id.order_item_btn_pay);
        Activity pay = Screens.next(orders);
        assertEquals(OrderPayActivity.class, pay.getClass());
        pay.findViewById(R.id.order_pay_commit).performClick();
        Screens.await(() -> ShadowToast.showedToast("支付成功"));
        assertTrue(balance("13800000004") < before);
    }

    /** -47: with an empty wallet the booking sends the user to the recharge screen. */
    @Test
    public void shortBalanceOpensTheRecharge() {
        Activity main = logIn("13800000003");
        Activity reserve = openReserve(main);
        pickFirstFreeSlot(reserve);
        ((EditText) reserve.findViewById(R.id.describe_edit)).setText("想约一次咨询");
        reserve.findViewById(R.id.submit_btn).performClick();
        assertEquals(RechargeActivity.class, Screens.next(reserve).getClass());
        assertEquals(-47, book("yue").getIntValue("errCode"));
        assertEquals(0, balance("13800000003"));
    }

    /** A tip of 10 yuan to the counsellor from the wallet, 1 to 200 yuan only. */
    @Test
    public void tipTheCounsellor() {
        Activity main = logIn("13800000001");
        long mine = balance("13800000001"), his = balance(GUIDER);
        MyApplication.chatToUser = UserCache.getInstance().getUser(id(GUIDER));
        MyApplication.chatToUser.dnUserId = id(GUIDER);
        main.startActivity(new Intent(main, AwardActivity.class).putExtra("orderId", 0L));
        Activity award = Screens.next(main);
        ((EditText) award.findViewById(R.id.award_money)).setText("300");
        award.findViewById(R.id.pay).performClick();
        Screens.await(() -> ShadowToast.showedToast("打赏最大金额为200元"));
        ((EditText) award.findViewById(R.id.award_money)).setText("10");
        award.findViewById(R.id.pay).performClick();
        Screens.await(() -> ShadowToast.showedToast("打赏成功"));
        assertEquals(mine - 1000, balance("13800000001"));
        assertEquals(his + 1000, balance(GUIDER));

        // A tip in fen takes exactly that: 2.1 yuan is 210 fen, not one less.
        main.startActivity(new Intent(main, AwardActivity.class).putExtra("orderId", 0L));
        Activity again = Screens.next(main);
        ((EditText) again.findViewById(R.id.award_money)).setText("2.1");
        int tips = ShadowToast.shownToastCount();
        again.findViewById(R.id.pay).performClick();
        Screens.await(() -> ShadowToast.shownToastCount() > tips && "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mine - 1210, balance("13800000001"));
    }

    /** A recharge always goes through Ping++: unpaid it changes nothing; paid, the balance rises. */
    @Test
    public void rechargeThroughPingpp() {
        Activity main = logIn("13800000005");
        long before = balance("13800000005");
        main.findViewById(R.id.mine_recharge).performClick();
        Activity recharge = Screens.next(main);
        android.widget.GridView goods = recharge.findViewById(R.id.recharge_goods);
        Screens.await(() -> goods.getAdapter().getCount() > 0);
        goods.performItemClick(null, 0, 0);
        recharge.findViewById(R.id.recharge_pay).performClick();
        Screens.await(() -> ShadowToast.showedToast("您取消了支付"));
        assertEquals(before, balance("13800000005"));

        Pingpp.testResult = "success";
        try {
            recharge.findViewById(R.id.recharge_pay).performClick();
            Activity result = Screens.next(recharge);
            assertEquals(RechargeResultActivity.class, result.getClass());
            assertEquals("充值成功", text(result, R.id.recharge_result_detail));
        } finally {
            Pingpp.testResult = null;
        }
        String charge = JSON.parseObject(MyApplication.respRecharge.chargeJson).getString("id"); 
        assertTrue(Orders.of(Services.SERVER_URL).paid(charge));
        assertEquals(before + 5000, balance("13800000005"));
    }

    /** The wallet's ledger, newest first, grouped by month. */
    @Test
    public void walletTransactions() {
        Activity main = logIn("13800000001");
        JSONObject tip = new JSONObject();
        tip.put("amount", 100);
        tip.put("doctorUserId", id(GUIDER));
        tip.put("channel", "yue");
        tip.put("msg", "谢谢");
        assertTrue(post("dnreward", tip).getIntValue("errCode") > 0);
        main.findViewById(R.id.mine_detail).performClick();
        Activity detail = Screens.next(main);
        assertEquals(AccountDetailActivity.class, detail.getClass());
        ListView list = detail.findViewById(R.id.account_detail_list);
        Screens.await(() -> list.getAdapter().getCount() >= 2);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("打赏", ((TextView) first.findViewById(R.id.account_detail_item_action)).getText().toString());
        assertEquals("-1.00", ((TextView) first.findViewById(R.id.account_detail_item_amount)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity logIn(String phone) {
        return Screens.next(Screens.logIn(false, phone, "123456"));
    }

    /** The counsellor page's "reserve" (JsInterface.callReserve), as the page calls it. */
    private static Activity openReserve(Activity main) {
        JsInterface.callReserve(new WebView(main), id(GUIDER));
        Activity reserve = Screens.next(main);
        assertEquals(ReserveActivity.class, reserve.getClass());
        Screens.await(() -> text(reserve, R.id.reserve_type_price).contains("元/小时"));
        return reserve;
    }

    /** Taps the first bookable day and confirms the time picker at its first free half hour. */
    private static void pickFirstFreeSlot(Activity reserve) {
        Screens.await(() -> find(reserve.getWindow().getDecorView(), v -> v.getTag() instanceof String
                && ((String) v.getTag()).matches("\\d{4}-\\d\\d-\\d\\d,.*")) != null);
        find(reserve.getWindow().getDecorView(), v -> v.getTag() instanceof String
                && ((String) v.getTag()).matches("\\d{4}-\\d\\d-\\d\\d,.*")).performClick();
        Screens.await(() -> visibleText(reserve, "确定") != null);
        visibleText(reserve, "确定").performClick();
        Screens.await(() -> text(reserve, R.id.totaltime_txt).contains("0.5小时"));
    }

    /** Waits for the order list's newest row and checks its status. */
    private static View firstRow(Activity orders, String status) {
        ListView list = orders.findViewById(R.id.order_list);
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && status.equals(((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.order_item_status)).getText().toString()));
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static void click(View row, int button) {
        ClickUtils.initLastClickTime();
        row.findViewById(button).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View visibleText(Activity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && text.equals(((TextView) v).getText().toString()));
    }

    private static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int id(String tele) {
        return Orders.of(Services.SERVER_URL).userId(tele);
    }

    private static long balance(String tele) {
        return Orders.of(Services.SERVER_URL).balance(id(tele));
    }

    /** A booking of the counsellor's first free half hour, sent as the logged-in user's app would. */
    private static JSONObject book(String channel) {
        JSONObject ask = new JSONObject();
        ask.put("dnDoctorId", id(GUIDER));
        String day = post("souldoctorfitdays", ask).getJSONObject("dnData").getJSONArray("days").getString(0);
        ask.put("dnDate", day);
        int slot = post("souldoctorfitdayperiod", ask).getJSONObject("dnData").getJSONArray("periods").getIntValue(0);
        JSONObject req = new JSONObject();
        req.put("dnDoctorUserId", id(GUIDER));
        req.put("beginTime", String.format("%s %02d:%02d:00", day, slot / 2, slot % 2 * 30));
        req.put("endTime", String.format("%s %02d:%02d:00", day, (slot + 1) / 2, (slot + 1) % 2 * 30));
        req.put("dnServiceType", 1);
        req.put("desc", "想聊聊");
        req.put("orderType", 3);
        req.put("payChannel", channel);
        return post("ordercreate", req);
    }

    private static JSONObject post(String path, JSONObject dnData) {
        dnData.put("dnUserId", AppConfig.userBean.dnUserId);
        dnData.put("dnToken", AppConfig.userBean.dnToken);
        return Screens.post(path, dnData);
    }
}
