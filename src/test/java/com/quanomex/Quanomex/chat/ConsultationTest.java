package com.quanomex.Quanomex.chat;

import static com.quanomex.Quanomex.chat.ChatTest.SERVER;
import static com.quanomex.Quanomex.chat.ChatTest.mainScreen;
import static com.quanomex.Quanomex.chat.ChatTest.newUser;
import static com.quanomex.Quanomex.chat.ChatTest.next;
import static com.quanomex.Quanomex.chat.ChatTest.openChat;
import static com.quanomex.Quanomex.chat.ChatTest.post;
import static com.quanomex.Quanomex.chat.ChatTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.main.MainFragmentModel;
import com.quanomex.Quanomex.order.OrderEvaluateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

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
     * Job 38: the counsellor accepts the booked order, starts the clock (10015) and stops it (10017); the chat shows
     * the timer, the server settles the minutes used and returns the rest, the popup leads to the evaluation.
     */
    @Test
    public void meteredConsultationInTheChat() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), guider = SERVER.store().userByTele("13900000001");
        profile(me).put("dnAmount", 100000);
        Activity main = mainScreen(me);
        JSONObject order = JSON.parseObject(book(me, guider)).getJSONObject("dnData").getJSONObject("order");
        long orderId = order.getLongValue("id");
        try (ChatTest.Device other = new ChatTest.Device(guider)) {
            ChatActivity chat = openChat(main, other, me);
            String guiderKey = "\"dnUserId\":" + guider.id + ",\"dnToken\":\"" + guider.token + "\"";
            assertTrue(JSON.parseObject(post("respappoint", "{" + guiderKey + ",\"dnOrderId\":" + orderId + ",\"dnActionType\":1}"))
                    .getIntValue("errCode") > 0);
            String meter = "{\"dirUserId\":" + me.id + ",\"dnOrderId\":" + orderId + "}";
            other.send(10015, meter);
            Screens.await(() -> "0 分钟".equals(chat.chatTime.getText().toString()));
            other.send(10017, meter);
            Screens.await(() -> "已结束".equals(chat.chatTime.getText().toString())
                    && MainFragmentModel.payOrderView != null && MainFragmentModel.payOrderView.isPopup());
            assertTrue(Orders.of(SERVER.getBaseUrl()).balance(me.id) > 100000 - order.getIntValue("dnOrderAmount"));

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
     * Job 39: the counsellor agrees to renew (10020); the user's chat offers the fuel package (10021), the user takes
     * it (10022) and pays it from the wallet (goontalkingpay).
     */
    @Test
    public void fuelPackageBoughtInTheChat() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), guider = newUser(Store.ROLE_GUIDER);
        profile(me).put("dnAmount", 5000);
        Activity main = mainScreen(me);
        try (ChatTest.Device other = new ChatTest.Device(guider)) {
            ChatActivity chat = openChat(main, other, me);
            other.send(10020, "{\"dnDirUserId\":" + me.id + ",\"dnAction\":1,\"dnMyIdentity\":0,\"dnAgainstIdentity\":0}");
            assertEquals(1, other.await(10020, d -> d.getIntValue("dnDirUserId") == me.id).getIntValue("dnCanGoOn"));
            Screens.await(() -> chat.popupBuyFuelPkg.isPopup());
            chat.popupBuyFuelPkg.findViewById(R.id.pkg_pay).performClick();
            Screens.await(() -> !chat.popupBuyFuelPkg.isPopup());
            Orders orders = Orders.of(SERVER.getBaseUrl());
            assertEquals(4000, orders.balance(me.id));
            assertEquals(600, orders.fuelSeconds(me.id, guider.id));
        }
    }

    /** A booking of the counsellor's first free half hour, from the wallet, as the reservation screen sends it. */
    private static String book(Store.User me, Store.User guider) throws java.io.IOException {
        String key = "\"dnUserId\":" + me.id + ",\"dnToken\":\"" + me.token + "\"";
        String day = JSON.parseObject(post("souldoctorfitdays", "{" + key + ",\"dnDoctorId\":" + guider.id + "}"))
                .getJSONObject("dnData").getJSONArray("days").getString(0);
        int slot = JSON.parseObject(post("souldoctorfitdayperiod", "{" + key + ",\"dnDoctorId\":" + guider.id + ",\"dnDate\":\"" + day + "\"}"))
                .getJSONObject("dnData").getJSONArray("periods").getIntValue(0);
        return post("ordercreate", "{" + key + ",\"dnDoctorUserId\":" + guider.id + ",\"dnServiceType\":1,\"orderType\":3,\"payChannel\":\"yue\""
                + String.format(",\"beginTime\":\"%s %02d:%02d:00\",\"endTime\":\"%s %02d:%02d:00\"}",
                day, slot / 2, slot % 2 * 30, day, (slot + 1) / 2, (slot + 1) % 2 * 30));
    }
}
