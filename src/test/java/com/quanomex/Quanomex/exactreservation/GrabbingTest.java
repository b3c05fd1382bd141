package com.quanomex.Quanomex.exactreservation;

import static com.quanomex.Quanomex.Screens.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.exactreservation.bean.RobBean;
import com.quanomex.Quanomex.main.fragment.JsInterface;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.utils.UploadVoiceFileThread;
import com.quanomex.Quanomex.web.GuiderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Grabbing;
import backend.ReplacementServer;
import backend.Session;
import backend.SocketHub;
import backend.Store;

/** Precise reservation: the user's request, deposit and pick; the guiders' order hall and grabs. */
@RunWith(AppRunner.class)
public class GrabbingTest {

    /** The runner's server, read outside the sandbox (see MainScreenTest). */
    private static final ReplacementServer SERVER = server();
    private static final AtomicInteger phones = new AtomicInteger();
    private static final long MATCH_MS = Grabbing.matchMillis;

    @After
    public void restoreTheMatchingTime() {
        Grabbing.matchMillis = MATCH_MS;
    }

    /** From the question page to the deposit, the wait, the guider who grabbed it and the request's chat. */
    @Test
    public void preciseMatchListsTheGrabbingGuiderAndOpensTheChat() {
        Store.User guider = newUser(Store.ROLE_GUIDER, 0);
        Store.User me = newUser(Store.ROLE_USER, 10000);
        Grabbing.matchMillis = 6000;
        Activity pay = payBond(mainScreen(me), 2);
        assertEquals("30元", ((TextView) pay.findViewById(R.id.bond_money)).getText().toString());
        pay.findViewById(R.id.pay).performClick();
        Activity wait = Screens.next(pay);
        assertEquals(WaitActivity.class, wait.getClass());
        assertEquals(7000, balance(me));

        String token = SERVER.store().newToken(guider);
        JSONObject mine = null;
        for (Object o : post(guider, token, "roblist", "\"dnPage\":1,\"dnPageSize\":10").getJSONObject("dnData").getJSONArray("dnOrderList")) {
            if (((JSONObject) o).getIntValue("dnUserId") == me.id) mine = (JSONObject) o;
        }
        assertTrue(ok(post(guider, token, "accurate/rob", "\"dnOrderId\":" + mine.getLongValue("dnOrderId"))));

        Activity result = Screens.next(wait);
        assertEquals(MateReslutActivity.class, result.getClass());
        RecyclerView list = result.findViewById(R.id.rv_mate_result);
        Screens.await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        Activity page = Screens.next(result);
        assertEquals(GuiderActivity.class, page.getClass());
        assertEquals(guider.id, page.getIntent().getIntExtra("doctorId", 0));
        assertEquals(7000, balance(me));

        JsInterface.consultAtOnce((WebView) page.findViewById(R.id.guider_web), guider.id);
        Screens.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mine.getLongValue("dnOrderId"), chat.getLongExtra("orderId", 0));
    }

    /** The guider grabs a request in the order hall, the user picks him, and his grabs show it. */
    @Test
    public void guiderGrabsInTheOrderHallAndFindsThePickInHisGrabs() {
        Store.User user = newUser(Store.ROLE_USER, 10000);
        String userToken = SERVER.store().newToken(user);
        long orderId = post(user, userToken, "appoint/accurate", request(3)).getJSONObject("dnData").getLongValue("dnOrderId");
        Store.User guider = newUser(Store.ROLE_GUIDER, 0);
        Activity main = Screens.next(Screens.logIn(true, guider.tele, guider.pasw));
        main.findViewById(R.id.mine_schedule).performClick();
        Activity tile = Screens.next(main);
        tile.findViewById(R.id.fl_qd).performClick();
        Activity hall = Screens.next(tile);
        assertEquals(RobActivity.class, hall.getClass());

        ListView list = hall.findViewById(R.id.listview);
        Screens.await(() -> row(list, orderId) >= 0);
        View row = list.getAdapter().getView(row(list, orderId), null, list);
        assertEquals("抢", ((TextView) row.findViewById(R.id.rob)).getText().toString());
        row.findViewById(R.id.rob).performClick();
        Screens.await(() -> ShadowToast.showedToast("抢单成功"));
        row = list.getAdapter().getView(row(list, orderId), null, list);
        assertEquals("已抢", ((TextView) row.findViewById(R.id.rob)).getText().toString());

        assertEquals(113, post(user, userToken, "accurate/ring", "\"dnDoctorId\":" + guider.id).getIntValue("errCode"));
        hall.findViewById(R.id.right).performClick();
        Activity grabs = Screens.next(hall);
        grabs.findViewById(R.id.tv_filter).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.rb_filter_success).performClick();
        ListView mine = grabs.findViewById(R.id.listview);
        Screens.await(() -> mine.getAdapter().getCount() == 1);
        View picked = mine.getAdapter().getView(0, null, mine);
        assertEquals("抢单成功", ((TextView) picked.findViewById(R.id.status)).getText().toString());
        picked.findViewById(R.id.join).performClick();
        Intent chat = shadowOf(grabs).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(orderId, chat.getLongExtra("orderId", 0));
    }

    /** A deposit the wallet can't cover sends the user to recharge; a request nobody grabbed in time gives it back. */
    @Test
    public void shortWalletOpensTheRechargeAndAnUngrabbedRequestRefundsTheDeposit() {
        Store.User me = newUser(Store.ROLE_USER, 1000);
        Activity pay = payBond(mainScreen(me), 1);
        pay.findViewById(R.id.pay).performClick();
        assertEquals(RechargeActivity.class, Screens.next(pay).getClass());
        assertEquals(1000, balance(me));

        Session.changeBalance(SERVER, me.id, 9000);
        Grabbing.matchMillis = 1000;
        pay.findViewById(R.id.pay).performClick();
        Activity wait = Screens.next(pay);
        assertEquals(WaitActivity.class, wait.getClass());
        assertEquals(5000, balance(me));
        Activity result = Screens.next(wait);
        assertEquals(MateReslutActivity.class, result.getClass());
        Screens.await(() -> result.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.findViewById(R.id.rv_mate_result).getVisibility());
        assertEquals(10000, balance(me));
    }

    /** Only guiders grab, once each; the user rings only a guider who grabbed, and an online one by a call (10401). */
    @Test
    public void grabOnceAndRingAnOnlineGuider() throws IOException {
        Store.User user = newUser(Store.ROLE_USER, 10000);
        String userToken = SERVER.store().newToken(user);
        long orderId = post(user, userToken, "appoint/accurate", request(0)).getJSONObject("dnData").getLongValue("dnOrderId");
        Store.User guider = newUser(Store.ROLE_GUIDER, 0);
        String token = SERVER.store().newToken(guider);
        Store.User other = newUser(Store.ROLE_USER, 0);
        String rob = "\"dnOrderId\":" + orderId;
        assertEquals("只有心灵师才能抢单", post(other, SERVER.store().newToken(other), "accurate/rob", rob).getString("errMsg"));
        assertEquals("该心灵师没有抢您的预约", post(user, userToken, "accurate/ring", "\"dnDoctorId\":" + guider.id).getString("errMsg"));
        assertTrue(ok(post(guider, token, "accurate/rob", rob)));
        assertEquals("您已抢过该单", post(guider, token, "accurate/rob", rob).getString("errMsg"));

        try (Socket guiderDevice = device(guider, token); Socket userDevice = device(user, userToken)) {
            assertEquals(1, post(user, userToken, "accurate/ring", "\"dnDoctorId\":" + guider.id).getIntValue("errCode"));
            JSONObject call = await(userDevice, Grabbing.ACCURATE_CALL);
            assertEquals(guider.id, call.getIntValue("dnSoulId"));
            assertEquals(orderId, call.getLongValue("dnOrderId"));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The page's request (MatchingParameter) with the deposit tier, as dnData fields. */
    private static String request(int tier) {
        return "\"dnServiceType\":1,\"dnDeposit\":" + tier + ",\"dnEmoState\":2,\"dnEmoStTime\":1,\"dnAskedHelp\":1,"
                + "\"dnBoring\":1,\"dnSex\":2,\"dnDesc\":\"最近压力很大想找人聊聊\"";
    }

    /** The question page's skipToOrderInfo, then the reservation page's matchingBtn with the tier and its price. */
    private static Activity payBond(Activity main, int tier) {
        JsInterface.skipToOrderInfo(new WebView(main));
        Activity order = Screens.next(main);
        assertEquals(AddOrderInfoActivity.class, order.getClass());
        int money = new int[]{0, 5000, 3000, 1000}[tier];
        JsInterface.matchingBtn((WebView) order.findViewById(R.id.order_web), "{" + request(tier) + ",\"dnMoney\":\"" + money + "\"}");
        Activity pay = Screens.next(order);
        assertEquals(PayBondActivity.class, pay.getClass());
        return pay;
    }

    private static int row(ListView list, long orderId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((RobBean) list.getAdapter().getItem(i)).getDnOrderId() == orderId) return i;
        }
        return -1;
    }

    /** A user with a finished profile and this balance in fen, new to the server. */
    @SuppressWarnings("unchecked")
    private static Store.User newUser(int role, long amount) {
        Store.User u = SERVER.store().addUser("1771100" + String.format("%04d", phones.incrementAndGet()), "123456", role, "精准" + phones.get());
        try {
            Map<String, Object> p = (Map<String, Object>) Store.User.class.getField("profile").get(u);
            p.put("dnBaseinfoStatus", 1);
            p.put("dnSoulinfoStatus", 2);
            p.put("dnMbtiStr", "INTJ");
            p.put("dnCity", "南京");
            p.put("dnAmount", amount);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return u;
    }

    private static long balance(Store.User u) {
        return Long.parseLong(String.valueOf(((Map<?, ?>) profile(u)).get("dnAmount")));
    }

    private static Object profile(Store.User u) {
        try {
            return Store.User.class.getField("profile").get(u);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the user in and starts the service the main screen asked for, until the socket login is answered. */
    private static Activity mainScreen(Store.User u) {
        Activity main = Screens.next(Screens.logIn(false, u.tele, u.pasw));
        UploadVoiceFileThread.getInstance().destory();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(VoiceChatService.class, service).create().startCommand(0, 1);
        Screens.await(() -> SERVER.sockets().isOnline(u.id));
        return main;
    }

    private static boolean ok(JSONObject reply) {
        return reply.getIntValue("errCode") > 0;
    }

    /** A request of the user's app: dnData is the given fields plus the user's id and token. */
    private static JSONObject post(Store.User u, String token, String path, String fields) {
        return Screens.post(path, JSON.parseObject("{\"dnUserId\":" + u.id + ",\"dnToken\":\"" + token + "\"," + fields + "}"));
    }

    /** The user's device on the socket, logged in with the token. */
    private static Socket device(Store.User u, String token) throws IOException {
        Socket s = new Socket("127.0.0.1", SERVER.getSocketPort());
        s.setSoTimeout(10000);
        byte[] body = ("{\"pid\":10001,\"seq\":1,\"data\":{\"dnUserId\":" + u.id + ",\"dnToken\":\"" + token + "\"}}").getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        await(s, SocketHub.USER_CONNECT);
        return s;
    }

    private static JSONObject await(Socket s, int pid) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        while (true) {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            JSONObject packet = JSON.parseObject(new String(b, StandardCharsets.UTF_8));
            if (packet.getIntValue("pid") == pid) return packet.getJSONObject("data");
        }
    }
}
