package com.quanomex.Quanomex.worktile;

import static com.quanomex.Quanomex.Screens.profile;
import static com.quanomex.Quanomex.Screens.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardeno.weight.CalendarView;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.mine.GuiderScheduleActivity;
import com.quanomex.Quanomex.mine.OrderSummaryActivity;
import com.quanomex.Quanomex.mine.ScheduleBean;
import com.quanomex.Quanomex.mine.ScheduleCalendarActivity;
import com.quanomex.Quanomex.mine.ScheduleCalendarAddActivity;
import com.quanomex.Quanomex.order.OrderDetailActivity;
import com.quanomex.Quanomex.order.RefundActivity;
import com.quanomex.Quanomex.utils.ClickUtils;
import com.quanomex.Quanomex.utils.UploadVoiceFileThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.GuiderWork;
import backend.Orders;
import backend.ReplacementServer;
import backend.SocketHub;
import backend.Store;

@RunWith(AppRunner.class)
public class GuiderWorkTest {

    private static final String GUIDER = "13900000001";
    /** The runner's server, read outside the sandbox (the sandbox's AppRunner would start another). */
    private static final ReplacementServer SERVER = server();
    private static final AtomicInteger phones = new AtomicInteger();

    /** Next month's first day shows the open hours; the guider closes them and opens them again. */
    @Test
    public void scheduleOpensAndClosesHalfHours() throws Exception {
        Activity tile = workTile(guiderMain());
        tile.findViewById(R.id.fl_rcgl).performClick();
        Activity calendar = Screens.next(tile);
        assertEquals(ScheduleCalendarActivity.class, calendar.getClass());
        nextMonth(calendar.findViewById(R.id.schedule_calendar));
        LocalDate first = LocalDate.now().plusMonths(1).withDayOfMonth(1);
        String day = first.toString();
        LinearLayout rows = calendar.findViewById(R.id.schedule_list_layout);
        // Today's hours may land after the click; the server's period ids name their day (day * 48 + half hour).
        int nineOClock = (int) first.toEpochDay() * 48 + 18;
        Screens.await(() -> openRow(rows) != null && ((ScheduleBean) openRow(rows).getTag()).ids.contains(nineOClock));
        assertEquals("09:00", text(openRow(rows), R.id.inc_schedule_start));
        assertEquals("22:00", text(openRow(rows), R.id.inc_schedule_end));

        openRow(rows).performClick();
        confirm();
        Screens.await(() -> ShadowToast.showedToast("删除成功"));
        Screens.await(() -> rows.getChildCount() == 1 && rows.getChildAt(0).getTag() == null);
        assertEquals(0, daily(day).size());

        // A tap on the grid's last cell, always blank, leaves the chosen day as it was.
        CalendarView grid = calendar.findViewById(R.id.schedule_calendar);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, grid.getWidth() - 45, grid.getHeight() - 2, 0));
        rows.getChildAt(0).performClick();
        Activity add = Screens.next(calendar);
        assertEquals(ScheduleCalendarAddActivity.class, add.getClass());
        assertEquals("24:00", text(add, R.id.schedule_end_date));
        ((TextView) add.findViewById(R.id.schedule_start_date)).setText("22:00");
        ((TextView) add.findViewById(R.id.schedule_end_date)).setText("09:00");
        add.findViewById(R.id.activity_commit).performClick();
        assertTrue(ShadowToast.showedToast("开始时间需小于结束时间"));
        ((TextView) add.findViewById(R.id.schedule_start_date)).setText("09:00");
        ((TextView) add.findViewById(R.id.schedule_end_date)).setText("09:00");
        add.findViewById(R.id.activity_commit).performClick();
        assertTrue(ShadowToast.showedToast("请选择要开放的时间段"));
        ((TextView) add.findViewById(R.id.schedule_end_date)).setText("22:00");
        add.findViewById(R.id.activity_commit).performClick();
        Screens.await(() -> ShadowToast.showedToast("提交成功"));
        JSONArray open = daily(day);
        assertEquals(26, open.size());
        assertEquals(18, open.getJSONObject(0).getIntValue("dnTimeIndex"));
        assertEquals(1, open.getJSONObject(0).getIntValue("dnStatus"));
    }

    /**
     * Two reservations wait; the guider accepts one and refuses the other with a reason (read back in the
     * details); the accepted one, once held, gets its summary.
     */
    @Test
    public void appointmentsAreAcceptedRefusedAndSummarised() throws Exception {
        Activity main = guiderMain();
        long refused, accepted;
        try (Client user = Client.logIn("13800000005", Store.ROLE_USER)) {
            topUp("13800000005");
            refused = book(user, 0);
            accepted = book(user, 0);
        }
        Activity tile = workTile(main);
        tile.findViewById(R.id.fl_yydd).performClick();
        Activity list = Screens.next(tile);
        assertEquals(GuiderScheduleActivity.class, list.getClass());
        list.findViewById(R.id.order_tag_1).performClick();
        click(row(list, accepted, "待确认"), R.id.order_item_btn_g_ok);
        Screens.await(() -> ShadowToast.showedToast("操作成功"));

        click(row(list, refused, "待确认"), R.id.order_item_btn_g_cancel);
        Activity refuse = Screens.next(list);
        assertEquals(RefundActivity.class, refuse.getClass());
        ((EditText) refuse.findViewById(R.id.refund_desc)).setText("当天有培训");
        int toasts = ShadowToast.shownToastCount();
        refuse.findViewById(R.id.refund_commit).performClick();
        Screens.await(() -> ShadowToast.shownToastCount() > toasts && "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        list.findViewById(R.id.order_tag_all).performClick();
        click(row(list, refused, "已拒绝"), R.id.order_item_btn_show_refund_detail);
        Activity detail = Screens.next(list);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        Screens.await(() -> "当天有培训".equals(text(detail, R.id.refund_content)));

        try (Client guider = Client.ofApp()) {
            JSONObject meter = new JSONObject().fluentPut("dnOrderId", accepted);
            guider.send(Orders.METERED_START, meter);
            assertEquals(2, guider.await(Orders.CHAT_TIMER).getIntValue("status"));
            guider.send(Orders.METERED_STOP, meter);
            assertEquals(4, guider.await(Orders.CHAT_TIMER).getIntValue("status"));
        }
        list.findViewById(R.id.order_tag_5).performClick();
        click(row(list, accepted, "待小结"), R.id.order_item_btn_summary);
        Activity summary = Screens.next(list);
        assertEquals(OrderSummaryActivity.class, summary.getClass());
        ((EditText) summary.findViewById(R.id.order_summary_content)).setText("来访者睡眠改善，建议每周一次");
        File photo = new File(summary.getCacheDir(), "summary.jpg");
        Files.write(photo.toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
        Field picked = OrderSummaryActivity.class.getDeclaredField("chooseImgList");
        picked.setAccessible(true);
        ((List<String>) picked.get(summary)).add(photo.getPath());
        summary.findViewById(R.id.activity_commit).performClick();
        Screens.await(() -> ShadowToast.showedToast("提交成功"));
        JSONObject saved = post("summaryget", new JSONObject().fluentPut("dnOrderId", accepted)).getJSONObject("dnData");
        assertEquals("来访者睡眠改善，建议每周一次", saved.getString("dnContent"));
        assertEquals(1, saved.getJSONArray("dnImgUrls").size());
        assertEquals(200, ((HttpURLConnection) new URL(saved.getJSONArray("dnImgUrls").getString(0)).openConnection()).getResponseCode());

        // Opened again, the saved picture opens in the preview from its address.
        list.findViewById(R.id.order_tag_5).performClick();
        click(row(list, accepted, "已完成"), R.id.order_item_btn_summary);
        Activity reopened = Screens.next(list);
        android.view.ViewGroup grid = reopened.findViewById(R.id.verify_job_report);
        Screens.await(() -> grid.getChildCount() > 1);
        grid.getChildAt(0).findViewById(R.id.verify_job_report_upload_image).performClick();
        assertEquals(saved.getJSONArray("dnImgUrls").getString(0),
                shadowOf(reopened).getNextStartedActivity().getStringArrayListExtra("imageUrl").get(0));

        // A picture added to the reopened summary joins the saved one.
        ((List<String>) picked.get(reopened)).add(photo.getPath());
        int commits = ShadowToast.shownToastCount();
        reopened.findViewById(R.id.activity_commit).performClick();
        Screens.await(() -> ShadowToast.shownToastCount() > commits && "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray urls = post("summaryget", new JSONObject().fluentPut("dnOrderId", accepted)).getJSONObject("dnData").getJSONArray("dnImgUrls");
        assertEquals(2, urls.size());
        assertEquals(saved.getJSONArray("dnImgUrls").getString(0), urls.getString(0));
    }

    /** A new reservation shows on the appointments tile until answered; the reminders are saved. */
    @Test
    public void workTileBadgeAndReminderSettings() throws Exception {
        Activity main = guiderMain();
        long order;
        try (Client user = Client.logIn("13800000005", Store.ROLE_USER)) {
            topUp("13800000005");
            order = book(user, 0);
        }
        Activity tile = workTile(main);
        TextView badge = tile.findViewById(R.id.tv_yy_unread_count);
        Screens.await(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().matches("\\d+"));
        int waiting = Integer.parseInt(badge.getText().toString());
        post("respappoint", new JSONObject().fluentPut("dnOrderId", order).fluentPut("dnActionType", 1));
        Activity again = workTile(main);
        TextView after = again.findViewById(R.id.tv_yy_unread_count);
        Screens.await(() -> waiting == 1 ? after.getVisibility() == View.GONE
                : String.valueOf(waiting - 1).equals(after.getText().toString()));

        again.findViewById(R.id.fl_txsz).performClick();
        Activity remind = Screens.next(again);
        assertEquals(RemindSettingActivity.class, remind.getClass());
        ((CheckBox) remind.findViewById(R.id.cb_remind_1)).setChecked(true);
        ((CheckBox) remind.findViewById(R.id.cb_remind_3)).setChecked(true);
        remind.findViewById(R.id.btn_remind_save).performClick();
        Screens.await(() -> ShadowToast.showedToast("设置成功"));
        assertEquals("1,3", post("set/get", new JSONObject()).getJSONObject("dnData").getString("dnWkStr"));
        again.findViewById(R.id.fl_txsz).performClick();
        Activity reopened = Screens.next(again);
        Screens.await(() -> ((CheckBox) reopened.findViewById(R.id.cb_remind_3)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.cb_remind_2)).isChecked());
    }

    /**
     * The creator renames the organisation, invites a guider (who agrees over the socket), makes the
     * new member a manager, and removes that manager again.
     */
    @Test
    public void creatorManagesTheOrganisation() throws Exception {
        Activity tile = workTile(guiderMain());
        tile.findViewById(R.id.fl_jigougl).performClick();
        Activity org = Screens.next(tile);
        assertEquals(OrganizationActivity.class, org.getClass());
        assertEquals("机构管理(主管)", text(org, R.id.tv_title));

        org.findViewById(R.id.ll_origanziation_name).performClick();
        Activity name = Screens.next(org);
        ((EditText) name.findViewById(R.id.et_organziation_name)).setText("心晴咨询中心");
        name.findViewById(R.id.btn_save_organziation_name).performClick();
        returnResult(org, name);
        Screens.await(() -> "心晴咨询中心".equals(myOrg().getJSONObject("dnOrganization").getString("dnName")));

        Store.User invitee = newGuider();
        try (Client other = Client.logIn(invitee.tele, Store.ROLE_GUIDER)) {
            org.findViewById(R.id.tv_add_member).performClick();
            Activity add = Screens.next(org);
            ((EditText) add.findViewById(R.id.et_guider_phone)).setText(invitee.tele);
            ((EditText) add.findViewById(R.id.et_guider_name)).setText("周然");
            add.findViewById(R.id.btn_save_organziation_guider).performClick();
            Screens.await(() -> ShadowToast.showedToast("发送成功，等待对方同意"));
            JSONObject invite = other.await(GuiderWork.INVITE_JOIN_ORG);
            assertEquals("心晴咨询中心", invite.getString("dnOrgName"));
            assertEquals("林静", invite.getString("dnRealName"));
            other.send(GuiderWork.INVITE_ACTION, new JSONObject().fluentPut("dnOrgId", invite.getIntValue("dnOrgId")).fluentPut("dnAgree", 1));
        }
        Screens.await(() -> member(myOrg().getJSONArray("dnUselist"), invitee.id) != null);

        org.findViewById(R.id.tv_add_manager).performClick();
        Activity add = Screens.next(org);
        ((EditText) add.findViewById(R.id.et_guider_phone)).setText(invitee.tele);
        ((EditText) add.findViewById(R.id.et_guider_name)).setText("周然");
        add.findViewById(R.id.btn_save_organziation_guider).performClick();
        Screens.await(() -> ShadowToast.showedToast("添加成功"));
        returnResult(org, add);
        ListView managers = org.findViewById(R.id.lv_manager);
        Screens.await(() -> managers.getAdapter().getCount() == 2);
        assertEquals("管理员(2人)", text(org, R.id.tv_number_manager));
        managers.getAdapter().getView(1, null, managers).performClick();
        Activity theirs = Screens.next(org);
        assertEquals("周然的工作台", text(theirs, R.id.title));
        // The manager's consultation with the creator, held and rated: its rating opens from his appointments.
        long order;
        try (Client other = Client.logIn(invitee.tele, Store.ROLE_GUIDER); Client guider = Client.ofApp()) {
            topUp(invitee.tele);
            order = book(other, 0);
            post("respappoint", new JSONObject().fluentPut("dnOrderId", order).fluentPut("dnActionType", 1));
            guider.send(Orders.METERED_START, new JSONObject().fluentPut("dnOrderId", order));
            guider.await(Orders.CHAT_TIMER);
            guider.send(Orders.METERED_STOP, new JSONObject().fluentPut("dnOrderId", order));
            guider.await(Orders.CHAT_TIMER);
            JSONObject stars = new JSONObject().fluentPut("dnRateStar", 5).fluentPut("dnRespSpeedStar", 5).fluentPut("dnRespServiceStar", 5);
            assertTrue(other.post("rateorder", stars.fluentPut("dnDoesWorkStar", 5).fluentPut("dnOrderId", order)).getIntValue("errCode") > 0);
        }
        theirs.findViewById(R.id.fl_yydd).performClick();
        Activity schedule = Screens.next(theirs);
        assertEquals(ManagerScheduleActivity.class, schedule.getClass());
        click(row(schedule, order, "待小结"), R.id.order_item_btn_show_evaluate_detail);
        assertEquals(OrderDetailActivity.class, Screens.next(schedule).getClass());
        assertTrue(post("orderlist", new JSONObject().fluentPut("dnSoulId", invitee.id)).getIntValue("errCode") > 0);

        org.findViewById(R.id.tv_add_manager).performClick();
        Activity again = Screens.next(org);
        again.findViewById(R.id.tv_manage).performClick();
        Activity manage = Screens.next(again);
        assertEquals(ManageActivity.class, manage.getClass());
        ListView guiders = manage.findViewById(R.id.lv_guider);
        manage.findViewById(R.id.tv_manage).performClick();
        View first = guiders.getAdapter().getView(0, null, guiders);
        assertEquals("周然", text(first, R.id.tv_name_guider));
        first.findViewById(R.id.iv_select_state).performClick();
        manage.findViewById(R.id.tv_delete_guider).performClick();
        confirm();
        Screens.await(manage::isFinishing);
        assertEquals(null, member(myOrg().getJSONArray("dnDoclist"), invitee.id));
    }

    /** A member's finished consultation shows in the organisation's income (from the drawer's organisation balance) and in the member's ledger. */
    @Test
    public void organisationIncomeAndMemberLedger() throws Exception {
        Activity main = guiderMain();
        long order;
        try (Client user = Client.logIn("13800000004", Store.ROLE_USER)) {
            topUp("13800000004");
            order = book(user, 0);
        }
        post("respappoint", new JSONObject().fluentPut("dnOrderId", order).fluentPut("dnActionType", 1));
        try (Client guider = Client.ofApp()) {
            guider.send(Orders.METERED_START, new JSONObject().fluentPut("dnOrderId", order));
            guider.await(Orders.CHAT_TIMER);
            guider.send(Orders.METERED_STOP, new JSONObject().fluentPut("dnOrderId", order));
            assertEquals(4, guider.await(Orders.CHAT_TIMER).getIntValue("status"));
        }
        View orgMoney = main.findViewById(R.id.mine_org_money);
        assertEquals(View.VISIBLE, orgMoney.getVisibility());
        orgMoney.performClick();
        Activity income = Screens.next(main);
        assertEquals(IncomeActivity.class, income.getClass());
        ListView list = income.findViewById(R.id.listView);
        Screens.await(() -> list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("林静", text(row, R.id.name));
        assertTrue(Double.parseDouble(text(row, R.id.money)) > 0);

        list.performItemClick(row, 1, 1);
        Activity ledger = Screens.next(income);
        assertEquals(MemberAccountDetailActivity.class, ledger.getClass());
        ListView entries = ledger.findViewById(R.id.listView);
        Screens.await(() -> entries.getAdapter().getCount() >= 2);
        View entry = entries.getAdapter().getView(1, null, entries);
        assertEquals("预约收入", text(entry, R.id.account_detail_item_action));

        // Started again (the saved user logs in), the drawer shows what the organisation has earned: the income
        // screen's withdrawable amount.
        String withdrawable = text(list.getAdapter().getView(0, null, list), R.id.time).replace("可提现金额：", "");
        assertEquals(withdrawable + "（企）", text(Screens.next(Screens.launch()), R.id.mine_org_money));
    }

    /**
     * The schedule's rules: no past day, no empty or impossible half hour, no other guider's schedule; a weekday
     * repeat opens the same half hour a week later, where a reservation books it and it can no longer be closed.
     */
    @Test
    public void scheduleRules() throws Exception {
        try (Client me = Client.logIn(GUIDER, Store.ROLE_GUIDER); Client user = Client.logIn("13800000004", Store.ROLE_USER);
             Client other = Client.logIn("13900000002", Store.ROLE_GUIDER)) {
            topUp("13800000004");
            LocalDate day = LocalDate.now().plusDays(45);
            JSONObject add = new JSONObject().fluentPut("dnDate", day.toString()).fluentPut("dnPeriods", new int[]{2})
                    .fluentPut("dnAutoSetupWeekdayList", new int[]{day.getDayOfWeek().getValue() % 7 + 1});
            assertEquals("已过去时间无法添加时间段", me.post("daily/add", copy(add).fluentPut("dnDate",
                    LocalDate.now().minusDays(1).toString())).getString("errMsg"));
            assertEquals("请选择要开放的时间段", me.post("daily/add", copy(add).fluentPut("dnPeriods", new int[0])).getString("errMsg"));
            assertEquals("时间段有误", me.post("daily/add", copy(add).fluentPut("dnPeriods", new int[]{48})).getString("errMsg"));
            assertEquals("无权修改该日程", other.post("daily/add", copy(add).fluentPut("dnSoulId", me.id())).getString("errMsg"));
            assertTrue(me.post("daily/add", add).getIntValue("errCode") > 0);

            String week = day.plusDays(7).toString();
            JSONObject ask = new JSONObject().fluentPut("dnDoctorId", me.id()).fluentPut("dnDate", week);
            assertTrue(user.post("souldoctorfitdayperiod", ask).getJSONObject("dnData").getJSONArray("periods").contains(2));
            long order = book(user, week, 2);
            JSONObject booked = me.post("daily/get", new JSONObject().fluentPut("dnDate", week)).getJSONObject("dnData")
                    .getJSONArray("dnPeriods").getJSONObject(0);
            assertEquals(2, booked.getIntValue("dnStatus"));
            assertEquals(order, booked.getLongValue("dnOrderId"));
            JSONObject del = new JSONObject().fluentPut("dnPeriodIdList", new int[]{booked.getIntValue("id")});
            assertEquals("已被预约的时间段不能删除", me.post("daily/delete", del).getString("errMsg"));

            int id = me.post("daily/get", new JSONObject().fluentPut("dnDate", day.toString())).getJSONObject("dnData")
                    .getJSONArray("dnPeriods").getJSONObject(0).getIntValue("id");
            assertTrue(me.post("daily/delete", del.fluentPut("dnPeriodIdList", new int[]{id})).getIntValue("errCode") > 0);
            assertFalse(user.post("souldoctorfitdayperiod", ask.fluentPut("dnDate", day.toString())).getJSONObject("dnData")
                    .getJSONArray("periods").contains(2));
            assertEquals("无权查看该日程", other.post("daily/get", new JSONObject().fluentPut("dnDate", week).fluentPut("dnSoulId", me.id()))
                    .getString("errMsg"));
            assertEquals("开始时间应小于结束时间", me.post("set/sub", new JSONObject().fluentPut("dnBg", "20:00").fluentPut("dnEd", "08:00"))
                    .getString("errMsg"));
        }
    }

    /**
     * The organisation's rules, seen by a guider in none: a declined invite (the app's dialog), a wrong code, the
     * right one, then no admission as a plain member; the states of adding someone; what a member may not do.
     */
    @Test
    public void organisationRules() throws Exception {
        Store.User me = newGuider();
        Activity main = Screens.next(Screens.logIn(true, me.tele, "123456"));
        UploadVoiceFileThread.getInstance().destory();
        Robolectric.buildService(VoiceChatService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        Screens.await(() -> SERVER.sockets().isOnline(me.id));
        int orgId;
        try (Client creator = Client.logIn(GUIDER, Store.ROLE_GUIDER)) {
            orgId = creator.post("judgeorganization", new JSONObject()).getJSONObject("dnData").getJSONObject("dnOrganization").getIntValue("id");
            assertEquals(4, creator.addPerson(me.tele, 0, orgId));
            Screens.await(() -> main.findViewById(R.id.cancel) != null && main.findViewById(R.id.cancel).isShown());
            main.findViewById(R.id.cancel).performClick();

            Activity tile = workTile(main);
            tile.findViewById(R.id.fl_jigougl).performClick();
            Screens.await(() -> tile.findViewById(R.id.et_input) != null);
            ((EditText) tile.findViewById(R.id.et_input)).setText("XQ0000");
            tile.findViewById(R.id.tv_input_confirm).performClick();
            Screens.await(() -> ShadowToast.showedToast("验证码输入有误"));
            Activity next = workTile(main);
            next.findViewById(R.id.fl_jigougl).performClick();
            Screens.await(() -> next.findViewById(R.id.et_input) != null);
            ((EditText) next.findViewById(R.id.et_input)).setText("XQ2026");
            next.findViewById(R.id.tv_input_confirm).performClick();
            Screens.await(() -> ShadowToast.showedToast("加入机构成功"));
            next.findViewById(R.id.fl_jigougl).performClick();
            Screens.await(() -> ShadowToast.showedToast("您还不是所属机构的管理员，不能进入机构"));

            assertEquals(3, creator.addPerson(me.tele, 0, orgId));
            assertEquals(2, creator.addPerson("13000000000", 0, orgId));
            assertEquals(2, creator.addPerson("13800000001", 0, orgId));
            assertEquals(5, creator.addPerson("13900000002", 0, orgId));
            JSONObject asMember = new JSONObject().fluentPut("dnBingPhone", "13900000002").fluentPut("dnRole", 0).fluentPut("dnOrgId", orgId);
            assertEquals("没有权限添加", post("addorganpersion", asMember).getString("errMsg"));
            int myId = member(creator.post("judgeorganization", new JSONObject()).getJSONObject("dnData").getJSONArray("dnUselist"), me.id).getIntValue("id");
            assertEquals("没有权限删除", post("delorganpersion", new JSONObject().fluentPut("dnOUId", String.valueOf(myId))).getString("errMsg"));
            assertEquals("无权查看该订单", post("orderlist", new JSONObject().fluentPut("dnSoulId", creator.id())).getString("errMsg"));
            assertEquals("没有权限查看收入", post("getamount", new JSONObject().fluentPut("dnOrgId", orgId)).getString("errMsg"));
            assertTrue(creator.post("delorganpersion", new JSONObject().fluentPut("dnOUId", String.valueOf(myId))).getIntValue("errCode") > 0);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Activity guiderMain() {
        return Screens.next(Screens.logIn(true, GUIDER, "123456"));
    }

    /** The drawer's work tile. */
    private static Activity workTile(Activity main) {
        main.findViewById(R.id.mine_schedule).performClick();
        Activity tile = Screens.next(main);
        assertEquals(WorkTileActivity.class, tile.getClass());
        return tile;
    }

    /** Taps the calendar's next-month arrow, where the first draw put it. */
    private static void nextMonth(CalendarView calendar) throws Exception {
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        calendar.layout(0, 0, 1080, calendar.getMeasuredHeight());
        calendar.draw(new Canvas(Bitmap.createBitmap(1080, calendar.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        int bar = field(calendar, "mTopBarHeight"), right = field(calendar, "mTopBarButtonRightX");
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right + bar / 2f, bar / 2f, 0));
    }

    private static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    private static View openRow(LinearLayout rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object tag = rows.getChildAt(i).getTag();
            if (tag instanceof ScheduleBean && ((ScheduleBean) tag).isOpen()) return rows.getChildAt(i);
        }
        return null;
    }

    /** The logged-in guider's periods of the day. */
    private static JSONArray daily(String day) {
        return post("daily/get", new JSONObject().fluentPut("dnDate", day)).getJSONObject("dnData").getJSONArray("dnPeriods");
    }

    private static JSONObject copy(JSONObject o) {
        return JSON.parseObject(o.toJSONString());
    }

    private static JSONObject myOrg() {
        return post("judgeorganization", new JSONObject()).getJSONObject("dnData");
    }

    private static JSONObject member(JSONArray list, int userId) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("dnUserId") == userId) return list.getJSONObject(i);
        }
        return null;
    }

    /** Hands the finished screen's result back to the one that started it, as the system would. */
    private static void returnResult(Activity to, Activity from) {
        Screens.await(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void confirm() {
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The order list's row of that order once it shows the status. */
    private static View row(Activity orders, long orderId, String status) {
        ListView list = orders.findViewById(R.id.order_list);
        Screens.await(() -> find(list, orderId, status) != null);
        return find(list, orderId, status);
    }

    private static View find(ListView list, long orderId, String status) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof OrderBean && ((OrderBean) item).dnOrderId == orderId) {
                View v = list.getAdapter().getView(i, null, list);
                if (status.equals(text(v, R.id.order_item_status))) return v;
            }
        }
        return null;
    }

    private static void click(View row, int button) {
        ClickUtils.initLastClickTime();
        row.findViewById(button).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A verified guider new to the server. */
    private static Store.User newGuider() {
        Store.User u = SERVER.store().addUser("1790000" + String.format("%04d", phones.incrementAndGet()), "123456", Store.ROLE_GUIDER, "新心灵师" + phones.get());
        Map<String, Object> p = profile(u);
        p.put("dnBaseinfoStatus", 1);
        p.put("dnSoulinfoStatus", 2);
        p.put("dnMbtiStr", "INFJ");
        p.put("dnCity", "南京");
        p.put("dnRealName", "新心灵师" + phones.get());
        return u;
    }

    private static void topUp(String tele) {
        profile(SERVER.store().userByTele(tele)).put("dnAmount", 1000000L);
    }

    /** A reservation of the guider's first free half hour (from day on), paid from the wallet; its id. */
    private static long book(Client user, int dayOffset) {
        int guider = SERVER.store().userByTele(GUIDER).id;
        JSONObject ask = new JSONObject().fluentPut("dnDoctorId", guider);
        String day = user.post("souldoctorfitdays", ask).getJSONObject("dnData").getJSONArray("days").getString(dayOffset);
        int slot = user.post("souldoctorfitdayperiod", ask.fluentPut("dnDate", day)).getJSONObject("dnData").getJSONArray("periods").getIntValue(0);
        return book(user, day, slot);
    }

    private static long book(Client user, String day, int slot) {
        JSONObject req = new JSONObject();
        req.put("dnDoctorUserId", SERVER.store().userByTele(GUIDER).id);
        req.put("beginTime", String.format("%s %02d:%02d:00", day, slot / 2, slot % 2 * 30));
        req.put("endTime", String.format("%s %02d:%02d:00", day, (slot + 1) / 2, (slot + 1) % 2 * 30));
        req.put("dnServiceType", 1);
        req.put("desc", "想聊聊");
        req.put("orderType", 3);
        req.put("payChannel", "yue");
        JSONObject r = user.post("ordercreate", req);
        assertTrue(r.toJSONString(), r.getIntValue("errCode") > 0);
        return r.getJSONObject("dnData").getJSONObject("order").getLongValue("id");
    }

    /** Another client on the server: logged in over HTTP (or with the app's login) and on the socket. */
    private static class Client implements AutoCloseable {
        final JSONObject bean;
        final java.net.Socket socket;

        static Client logIn(String tele, int role) throws java.io.IOException {
            JSONObject login = new JSONObject().fluentPut("tele", tele).fluentPut("pasw", "123456").fluentPut("role", role);
            return new Client(Screens.post("logindn", login).getJSONObject("dnData"));
        }

        Client(JSONObject bean) throws java.io.IOException {
            this.bean = bean;
            socket = new java.net.Socket("127.0.0.1", bean.getIntValue("dnPort"));
            socket.setSoTimeout(10000);
            send(SocketHub.USER_CONNECT, bean);
            await(SocketHub.USER_CONNECT);
        }

        /** The app's user on a socket of its own. */
        static Client ofApp() throws java.io.IOException {
            return new Client(new JSONObject().fluentPut("dnUserId", AppConfig.userBean.dnUserId).fluentPut("dnToken", AppConfig.userBean.dnToken)
                    .fluentPut("dnAccountId", AppConfig.userBean.dnAccountId).fluentPut("dnPort", AppConfig.userBean.dnPort));
        }

        int id() {
            return bean.getIntValue("dnUserId");
        }

        JSONObject post(String path, JSONObject d) {
            return Screens.post(path, d.fluentPut("dnUserId", id()).fluentPut("dnToken", bean.getString("dnToken")));
        }

        int addPerson(String phone, int role, int orgId) {
            JSONObject d = new JSONObject().fluentPut("dnBingPhone", phone).fluentPut("dnRealName", "某人").fluentPut("dnRole", role).fluentPut("dnOrgId", orgId);
            return post("addorganpersion", d).getJSONObject("dnData").getIntValue("status");
        }

        void send(int pid, JSONObject data) throws java.io.IOException {
            byte[] b = new JSONObject().fluentPut("pid", pid).fluentPut("seq", 1).fluentPut("data", data).toJSONString()
                    .getBytes(StandardCharsets.UTF_8);
            java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }

        JSONObject await(int pid) throws java.io.IOException {
            java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
            while (true) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                JSONObject packet = JSON.parseObject(new String(b, StandardCharsets.UTF_8));
                if (packet.getIntValue("pid") == pid) return packet.getJSONObject("data");
            }
        }

        @Override
        public void close() throws java.io.IOException {
            socket.close();
        }
    }

    /** A request as the logged-in app's user. */
    private static JSONObject post(String path, JSONObject dnData) {
        dnData.put("dnUserId", AppConfig.userBean.dnUserId);
        dnData.put("dnToken", AppConfig.userBean.dnToken);
        return Screens.post(path, dnData);
    }
}
