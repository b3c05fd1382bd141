package com.quanomex.Quanomex.chat;

import static com.quanomex.Quanomex.chat.ChatTest.SERVER;
import static com.quanomex.Quanomex.chat.ChatTest.mainScreen;
import static com.quanomex.Quanomex.chat.ChatTest.newUser;
import static com.quanomex.Quanomex.chat.ChatTest.next;
import static com.quanomex.Quanomex.chat.ChatTest.openChat;
import static com.quanomex.Quanomex.chat.ChatTest.post;
import static com.quanomex.Quanomex.Screens.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.Pingpp;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.main.MainFragmentModel;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.order.OrderEvaluateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import backend.Orders;
import backend.Store;

/** A consultation in the chat between a user of the app and a counsellor on a device of their own. */
@RunWith(AppRunner.class)
public class ConsultationTest {

    /** Every sound plays, as on a device: the new-message tone among them. */
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The counsellor accepts the booked order, starts the clock (10015) and stops it (10017) past the booked
     * half hour; the chat shows the timer, the server settles the minutes used, the user pays the rest (payorderleft)
     * and the popup leads to the evaluation.
     */
    @Test
    public void meteredConsultationInTheChat() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), guider = SERVER.store().userByTele("13900000001");
        profile(me).put("dnAmount", 100000);
        Activity main = mainScreen(me);
        JSONObject order = book(me, guider);
        long orderId = order.getLongValue("id");
        try (ChatTest.Device other = new ChatTest.Device(guider)) {
            ChatActivity chat = openChat(main, other, me);
            String guiderKey = "\"dnUserId\":" + guider.id + ",\"dnToken\":\"" + guider.token + "\"";
            assertTrue(JSON.parseObject(post("respappoint", "{" + guiderKey + ",\"dnOrderId\":" + orderId + ",\"dnActionType\":1}"))
                    .getIntValue("errCode") > 0);
            String meter = "{\"dirUserId\":" + me.id + ",\"dnOrderId\":" + orderId + "}";
            other.send(Orders.METERED_START, meter);
            Screens.await(() -> "0 分钟".equals(chat.chatTime.getText().toString()));
            Orders.passTime(40 * 60000L);
            other.send(Orders.METERED_STOP, meter);
            Screens.await(() -> "已结束".equals(chat.chatTime.getText().toString())
                    && MainFragmentModel.payOrderView != null && MainFragmentModel.payOrderView.isPopup());
            // Short of the rest, the wallet sends the user to recharge; back from it, the popup can still pay.
            long wallet = Orders.of(SERVER.getBaseUrl()).balance(me.id);
            profile(me).put("dnAmount", 0L);
            View pay = MainFragmentModel.payOrderView.findViewById(R.id.order_pay);
            pay.performClick();
            assertEquals(RechargeActivity.class, next(chat).getClass());
            assertTrue(pay.isEnabled());
            profile(me).put("dnAmount", wallet);
            pay.performClick();
            Screens.await(() -> ShadowToast.showedToast("订单支付成功"));
            assertTrue(Orders.of(SERVER.getBaseUrl()).balance(me.id) < 100000 - order.getIntValue("dnOrderAmount"));

            View evaluate = MainFragmentModel.payOrderView.findViewById(R.id.order_evaluate);
            assertTrue(evaluate.isShown());
            evaluate.performClick();
            Activity rate = next(chat);
            assertEquals(OrderEvaluateActivity.class, rate.getClass());
            ((RadioButton) ((ViewGroup) rate.findViewById(R.id.evaluate_overall)).getChildAt(0)).setChecked(true);
            for (int bar : new int[]{R.id.evaluate_speed, R.id.evaluate_attitude, R.id.evaluate_effect}) {
                rate.findViewById(bar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 1, 0));
            }
            rate.findViewById(R.id.commit).performClick();
            Screens.await(() -> ShadowToast.showedToast("评价成功"));
        }
    }

    /**
     * The counsellor agrees to renew (10020); the user's chat offers the fuel package (10021), the user takes
     * it (10022) and pays it from the wallet (goontalkingpay).
     */
    @Test
    public void fuelPackageBoughtInTheChat() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), guider = newUser(Store.ROLE_GUIDER);
        profile(me).put("dnAmount", 5000);
        Activity main = mainScreen(me);
        try (ChatTest.Device other = new ChatTest.Device(guider)) {
            ChatActivity chat = openChat(main, other, me);
            other.send(Orders.REPLY_INVITE_RENEWALS, "{\"dnDirUserId\":" + me.id + ",\"dnAction\":1,\"dnMyIdentity\":0,\"dnAgainstIdentity\":0}");
            assertEquals(1, other.await(Orders.REPLY_INVITE_RENEWALS, d -> d.getIntValue("dnDirUserId") == me.id).getIntValue("dnCanGoOn"));
            Screens.await(() -> chat.popupBuyFuelPkg.isPopup());
            chat.popupBuyFuelPkg.findViewById(R.id.pkg_pay).performClick();
            Screens.await(() -> !chat.popupBuyFuelPkg.isPopup());
            Orders orders = Orders.of(SERVER.getBaseUrl());
            assertEquals(4000, orders.balance(me.id));
            assertEquals(600, orders.fuelSeconds(me.id, guider.id));
        }
    }

    /** The same package paid through Ping++ (Alipay chosen in the popup): Ping++ answers paid, the chat stays open with its right-now button as it was. */
    @Test
    public void fuelPackagePaidThroughPingppInTheChat() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), guider = newUser(Store.ROLE_GUIDER);
        Activity main = mainScreen(me);
        try (ChatTest.Device other = new ChatTest.Device(guider)) {
            ChatActivity chat = openChat(main, other, me);
            other.send(Orders.REPLY_INVITE_RENEWALS, "{\"dnDirUserId\":" + me.id + ",\"dnAction\":1,\"dnMyIdentity\":0,\"dnAgainstIdentity\":0}");
            Screens.await(() -> chat.popupBuyFuelPkg.isPopup());
            boolean rightNow = chat.chat_top_right_now.isEnabled();
            Pingpp.testResult = "success";
            try {
                chat.popupBuyFuelPkg.findViewById(R.id.pay_layout_alipay).performClick();
                chat.popupBuyFuelPkg.findViewById(R.id.pkg_pay).performClick();
                Screens.await(() -> ShadowToast.showedToast("支付成功"));
            } finally {
                Pingpp.testResult = null;
            }
            assertTrue(!chat.popupBuyFuelPkg.isPopup() && !chat.isFinishing());
            assertEquals(rightNow, chat.chat_top_right_now.isEnabled());
        }
    }

    /** The counsellor's side: the booked time comes (10018) and the counsellor starts the clock from the popup (10015). */
    @Test
    public void bookedTimeComesAndTheCounsellorStartsTheClock() throws Exception {
        Store.User guider = SERVER.store().userByTele("13900000001"), user = newUser(Store.ROLE_USER);
        profile(user).put("dnAmount", 100000);
        Activity main = mainScreen(guider);
        try (ChatTest.Device other = new ChatTest.Device(user)) {
            JSONObject order = book(user, guider);
            post("respappoint", "{\"dnUserId\":" + guider.id + ",\"dnToken\":\"" + guider.token + "\",\"dnOrderId\":" + order.getLongValue("id") + ",\"dnActionType\":1}");
            Orders.passTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.getString("beginTime")).getTime() - Orders.now());
            Screens.await(() -> main.findViewById(R.id.submit) != null);
            main.findViewById(R.id.submit).performClick();
            assertEquals(guider.id, other.await(Orders.CHAT_TIMER, d -> d.getIntValue("status") == 2).getIntValue("dirUserId"));
        }
    }

    /**
     * The counsellor's side: opening the chat once the user's free chat time is over brings the renewal
     * invite (10019); offering a fuel package (10020) puts it before the user (10021).
     */
    @Test
    public void renewalInviteOnceTheFreeChatIsUsedUp() throws Exception {
        Store.User guider = newUser(Store.ROLE_GUIDER), user = newUser(Store.ROLE_USER);
        Activity main = mainScreen(guider);
        try (ChatTest.Device other = new ChatTest.Device(user)) {
            other.chat(guider, 0, "你好");
            Screens.await(() -> ChatTest.count("select count(1) from chat_msg where fromId=" + user.id) == 1);
            Orders.passTime(Orders.FREE_CHAT_MS);
            main.findViewById(R.id.mine_message).performClick();
            ChatMessageBoxActivity box = (ChatMessageBoxActivity) next(main);
            int position = ChatTest.indexOf(box, user.id);
            box.chatMsgBoxList.performItemClick(null, position, position);
            ChatActivity chat = (ChatActivity) next(box);
            Screens.await(() -> chat.popupInviteRenewals.isPopup());
            chat.popupInviteRenewals.findViewById(R.id.invite_ok).performClick();
            assertEquals(guider.id, other.await(Orders.SHOW_BUY_FUEL_PACKAGE, d -> true).getIntValue("dnDoctorId"));
        }
    }

    /** A booking of the counsellor's first free half hour, from the wallet, as the reservation screen sends it; the order, with its beginTime. */
    private static JSONObject book(Store.User me, Store.User guider) throws java.io.IOException {
        String key = "\"dnUserId\":" + me.id + ",\"dnToken\":\"" + me.token + "\"";
        String day = JSON.parseObject(post("souldoctorfitdays", "{" + key + ",\"dnDoctorId\":" + guider.id + "}"))
                .getJSONObject("dnData").getJSONArray("days").getString(0);
        int slot = JSON.parseObject(post("souldoctorfitdayperiod", "{" + key + ",\"dnDoctorId\":" + guider.id + ",\"dnDate\":\"" + day + "\"}"))
                .getJSONObject("dnData").getJSONArray("periods").getIntValue(0);
        String begin = String.format("%s %02d:%02d:00", day, slot / 2, slot % 2 * 30);
        return JSON.parseObject(post("ordercreate", "{" + key + ",\"dnDoctorUserId\":" + guider.id + ",\"dnServiceType\":1,\"orderType\":3,\"payChannel\":\"yue\""
                + String.format(",\"beginTime\":\"%s\",\"endTime\":\"%s %02d:%02d:00\"}", begin, day, (slot + 1) / 2, (slot + 1) % 2 * 30)))
                .getJSONObject("dnData").getJSONObject("order").fluentPut("beginTime", begin);
    }
}
