package com.quanomex.Quanomex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.live.adapter.DanmuAdapter;
import com.quanomex.Quanomex.live.adapter.RecyclerListAdapter;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.ImageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Orders;
import backend.Store;
import cn.jzvd.JZVideoPlayer;
import io.agora.AgoraAPIOnlySignal;

@RunWith(AppRunner.class)
public class LivesTest {

    private static final String GUIDER = "13900000001";
    private static final String RECORDED = "认识焦虑";

    /** The lessons tab lists the lessons; a recorded one opens the player, one on air the live viewer. */
    @Test
    public void lessonsTabOpensRecordedAndLiveLessons() {
        MainFragmentActivity main = logIn(false, "13800000001");
        assertEquals(PlayVideoActivity.class, openLesson(main, RECORDED).getClass());
        assertEquals(ShowLiveActivity.class, openLesson(main, "情绪急救").getClass());
    }

    /** A recorded lesson plays; a danmu goes to the channel; a gift is paid from the wallet to the host. */
    @Test
    public void watchALessonWithDanmuAndAGift() {
        MainFragmentActivity main = logIn(false, "13800000001");
        long mine = balance("13800000001"), host = balance(GUIDER);
        PlayVideoActivity play = (PlayVideoActivity) openLesson(main, RECORDED);
        RespMyLiveList.DnTVlistBean lesson = (RespMyLiveList.DnTVlistBean) play.getIntent().getSerializableExtra("LiveInfo");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lesson.dnRecordPath), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play.findViewById(R.id.iv_start_play).performClick();
        Screens.await(() -> PlayVideoActivity.mJz_player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);

        sendDanmu(play, "老师讲得真好");
        Screens.await(() -> danmus(play).getDanmus().stream().anyMatch(d -> "老师讲得真好".equals(d.content)));

        String gold = text(play, R.id.tv_gold_number);
        play.findViewById(R.id.iv_gift).performClick();
        play.findViewById(R.id.ll_gift_zan).performClick();
        play.findViewById(R.id.tv_send_gift).performClick();
        Screens.await(() -> String.valueOf(Integer.parseInt(gold) + 10).equals(text(play, R.id.tv_gold_number)));
        assertEquals(mine - 100, balance("13800000001"));
        assertEquals(host + 100, balance(GUIDER));
        JSONArray given = hostPost("usergiftlist", new JSONObject().fluentPut("dnTVId", lesson.id)).getJSONObject("dnData").getJSONArray("dnOrderList");
        assertEquals(AppConfig.userBean.dnUserId, given.getJSONObject(0).getIntValue("dnUserId"));
        assertEquals("赞", given.getJSONObject(0).getString("dnGiftName"));
    }

    /** Another viewer's danmu with commas shows as sent and moves no gold; a notice with a comma is no invitation. */
    @Test
    public void anotherViewersWordsWithCommas() {
        MainFragmentActivity main = logIn(false, "13800000001");
        PlayVideoActivity play = (PlayVideoActivity) openLesson(main, RECORDED);
        String channel = ((RespMyLiveList.DnTVlistBean) play.getIntent().getSerializableExtra("LiveInfo")).dnChannel;
        Screens.await(() -> text(play, R.id.tv_live_number).endsWith("人在线"));
        String gold = text(play, R.id.tv_gold_number);
        AgoraAPIOnlySignal other = AgoraAPIOnlySignal.getInstance(play, "another viewer's phone");
        other.login2(PlayVideoActivity.appID, "" + Orders.of(Services.SERVER_URL).userId("13800000002"), "key", 0, "", 60, 5);
        other.channelJoin(channel);
        other.messageInstantSend("" + AppConfig.userBean.dnUserId, 0, "小,明已被禁言", "-1");
        other.messageChannelSend(channel, "0,小明,1,2,3", "0");
        Screens.await(() -> danmus(play).getDanmus().stream().anyMatch(d -> "1,2,3".equals(d.content)));
        other.logout();
        assertEquals(gold, text(play, R.id.tv_gold_number));
    }

    /** Only the host mutes; a muted viewer's danmu is refused until unmuted; a gift the wallet can't cover opens the recharge. */
    @Test
    public void mutedViewerAndShortWallet() {
        MainFragmentActivity main = logIn(false, "13800000003");
        PlayVideoActivity play = (PlayVideoActivity) openLesson(main, RECORDED);
        int lesson = ((RespMyLiveList.DnTVlistBean) play.getIntent().getSerializableExtra("LiveInfo")).id;
        JSONObject mute = new JSONObject().fluentPut("dnTvId", lesson).fluentPut("dnAUserId", AppConfig.userBean.dnUserId);
        assertEquals("只有主播可以禁言", post("prohibittalk", (JSONObject) mute.clone()).getString("errMsg"));
        assertTrue(hostPost("prohibittalk", (JSONObject) mute.clone()).getIntValue("errCode") > 0);
        sendDanmu(play, "为什么");
        Screens.await(() -> ShadowToast.showedToast("您已经被禁言，不能发言"));
        assertTrue(hostPost("iprohibittalk", mute).getIntValue("errCode") > 0);
        play.findViewById(R.id.tv_send_danmu).performClick();
        Screens.await(() -> danmus(play).getDanmus().stream().anyMatch(d -> "为什么".equals(d.content)));

        play.findViewById(R.id.iv_gift).performClick();
        play.findViewById(R.id.ll_gift_qin).performClick();
        play.findViewById(R.id.tv_send_gift).performClick();
        assertEquals(RechargeActivity.class, Screens.next(play).getClass());
        assertEquals(0, balance("13800000003"));
    }

    /**
     * The guider's lives; a finished one can't be deleted; a scheduled live is created (cover, title,
     * introduction, type, tag, time) and deleted; one to start now opens the broadcast, which goes on air.
     */
    @Test
    public void guiderCreatesDeletesAndStartsLives() throws Exception {
        Activity mine = myLives(GUIDER);
        ListView list = mine.findViewById(R.id.rv_live_list);
        longPress(list, RECORDED);
        Screens.await(() -> ShadowToast.showedToast("已完成的直播无法删除"));
        int recorded = row(list, RECORDED).id;
        assertEquals("已完成的直播无法删除", post("deltv", new JSONObject().fluentPut("dnTVId", recorded)).getString("errMsg"));

        mine.findViewById(R.id.tv_create).performClick();
        Activity setting = Screens.next(mine);
        fillIn(setting, "周末答疑");
        setting.findViewById(R.id.ll_live_time).performClick();
        ((LiveSettingActivity) setting).onDateSet(null, System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        clickText(setting, "确定");
        Screens.await(() -> ShadowToast.showedToast("新建直播成功"));
        assertTrue(setting.isFinishing());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mine);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine);
        Screens.await(() -> row(list, "周末答疑") != null);
        assertEquals("待直播", row(list, "周末答疑").getLiveStatusColor().liveStatus);
        longPress(list, "周末答疑");
        Screens.await(() -> row(list, "周末答疑") == null);

        mine.findViewById(R.id.tv_create).performClick();
        Activity now = Screens.next(mine);
        fillIn(now, "马上开讲");
        clickText(now, "确定");
        Activity prepare = Screens.next(now);
        assertEquals(PrepareLiveActivity.class, prepare.getClass());
        assertEquals(2, ((RespMyLiveList.DnTVlistBean) prepare.getIntent().getSerializableExtra("LiveInfo")).dnCourseStatue);
        prepare.findViewById(R.id.scr_live_start).performClick();
        assertEquals("直播中", text(prepare, R.id.scr_live_start));
    }

    /** A guider whose only live is still to come deletes it: the list is left empty. */
    @Test
    public void deletingTheLastLiveEmptiesTheList() {
        ListView list = myLives(newGuider(1).tele).findViewById(R.id.rv_live_list);
        longPress(list, "排期1");
        Screens.await(() -> list.getAdapter().getCount() == 0);
    }

    /** After pulling up for the second page, deleting a live lists the first page again, not the second alone. */
    @Test
    public void deletingAfterLoadingMoreListsTheFirstPage() {
        Activity mine = myLives(newGuider(12).tele);
        ListView list = mine.findViewById(R.id.rv_live_list);
        try {
            Screens.await(() -> list.getAdapter().getCount() == 10);
            list.setSelection(9);
            shadowOf(Looper.getMainLooper()).idle();
            pullUp(mine.findViewById(R.id.srl_my_live));
            Screens.await(() -> list.getAdapter().getCount() == 12);
            longPress(list, "排期12");
            Screens.await(() -> row(list, "排期12") == null);
            assertEquals(10, list.getAdapter().getCount());
        } finally {
            JSONArray left = post("mytv", new JSONObject().fluentPut("dnPage", 1).fluentPut("dnPageSize", 20)).getJSONObject("dnData").getJSONArray("dnTVlist");
            for (int i = 0; i < left.size(); i++) post("deltv", new JSONObject().fluentPut("dnTVId", left.getJSONObject(i).getIntValue("id")));
        }
    }

    /** The guider edits a scheduled live from its host screen, which then shows the new title and time. */
    @Test
    public void guiderEditsAScheduledLive() {
        PrepareLiveActivity prepare = scheduledLive();
        prepare.findViewById(R.id.scr_live_edit).performClick();
        Activity setting = Screens.next(prepare);
        editInfo(setting, R.id.ll_live_title, "改期答疑");
        long at = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        ((LiveSettingActivity) setting).onDateSet(null, at);
        clickText(setting, "确定");
        Screens.await(() -> ShadowToast.showedToast("编辑直播成功") && setting.isFinishing());
        shadowOf(prepare).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals("改期答疑", text(prepare, R.id.scr_live_title));
        assertEquals(DateUtils.convertTime2yyyyMMddHHmm(at), text(prepare, R.id.scr_live_time));
    }

    /** Once the guider's live has started, its muted list shows the viewer muted there, who may speak again. */
    @Test
    public void hostLiftsAMuteFromTheLivesMutedList() {
        PrepareLiveActivity prepare = scheduledLive();
        int lesson = ((RespMyLiveList.DnTVlistBean) prepare.getIntent().getSerializableExtra("LiveInfo")).id;
        JSONObject mute = new JSONObject().fluentPut("dnTvId", lesson).fluentPut("dnAUserId", Orders.of(Services.SERVER_URL).userId("13800000001"));
        assertTrue(post("prohibittalk", (JSONObject) mute.clone()).getIntValue("errCode") > 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        prepare.findViewById(R.id.scr_live_start).performClick();
        assertEquals(View.VISIBLE, prepare.findViewById(R.id.scr_live_banned).getVisibility());
        prepare.findViewById(R.id.scr_live_banned).performClick();
        ListView list = Screens.next(prepare).findViewById(R.id.lv_banned_list);
        Screens.await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_jiejin).performClick();
        Screens.await(() -> list.getAdapter().getCount() == 0);
        assertNull(post("putmessage", mute).getJSONObject("dnData").get("dnTvJurisdiction"));
    }

    // ---------------------------------------------------------------- helpers

    /** The drawer's work tile, then its lives: the guider's own. */
    private static Activity myLives(String guider) {
        MainFragmentActivity main = logIn(true, guider);
        main.findViewById(R.id.mine_schedule).performClick();
        Activity tile = Screens.next(main);
        tile.findViewById(R.id.fl_live).performClick();
        return Screens.next(tile);
    }

    /** A verified guider new to the server with lives still to come, 排期1 the first made, made from the guider's own device. */
    private static Store.User newGuider(int lives) {
        Store.User u = Screens.server().store().addUser("1790100" + String.format("%04d", Screens.server().store().users().size()), "123456", Store.ROLE_GUIDER, "新心灵师");
        Screens.profile(u).put("dnBaseinfoStatus", 1);
        Screens.profile(u).put("dnSoulinfoStatus", 2);
        String token = Screens.server().store().newToken(u);
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        for (int i = 1; i <= lives; i++) {
            Screens.post("createtv", new JSONObject().fluentPut("dnUserId", u.id).fluentPut("dnToken", token).fluentPut("dnCourseImg", "newBanner.png")
                    .fluentPut("dnCourseTitle", "排期" + i).fluentPut("dnCourseIntroduce", "一起聊聊").fluentPut("dnTVType", 1).fluentPut("dnTVTime", at));
        }
        return u;
    }

    /** Pulls the list up past its bottom, as a finger does, for the next page. */
    private static void pullUp(View layout) {
        float x = layout.getWidth() / 2f, y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** The host screen of the guider's first live still to come, as tapping its row opens it. */
    private static PrepareLiveActivity scheduledLive() {
        Activity mine = myLives(GUIDER);
        ListView list = mine.findViewById(R.id.rv_live_list);
        Screens.await(() -> list.getAdapter() != null && scheduled(list) >= 0);
        int i = scheduled(list);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return (PrepareLiveActivity) Screens.next(mine);
    }

    private static int scheduled(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("待直播".equals(((RespMyLiveList.DnTVlistBean) list.getAdapter().getItem(i)).getLiveStatusColor().liveStatus)) return i;
        }
        return -1;
    }

    private static MainFragmentActivity logIn(boolean guider, String phone) {
        return (MainFragmentActivity) Screens.next(Screens.logIn(guider, phone, "123456"));
    }

    /** Taps the lesson in the lessons tab's grid and returns the screen it opens. */
    private static Activity openLesson(MainFragmentActivity main, String title) {
        // Earlier tests' lesson screens were never destroyed: their signalling login would still be in the channels.
        AgoraAPIOnlySignal signal = AgoraAPIOnlySignal.getInstance(main, PlayVideoActivity.appID);
        signal.callbackSet(null);
        signal.logout();
        main.findViewById(R.id.main_live).performClick();
        RecyclerView grid = main.mainLiveFragment.getView().findViewById(R.id.rv_live_list);
        RecyclerListAdapter adapter = (RecyclerListAdapter) grid.getAdapter();
        Screens.await(() -> adapter.getLivelist().stream().anyMatch(t -> title.equals(t.dnCourseTitle)));
        int position = 1;
        while (!title.equals(adapter.getLivelist().get(position - 1).dnCourseTitle)) position++;
        grid.scrollToPosition(position);
        int at = position;
        Screens.await(() -> grid.getLayoutManager().findViewByPosition(at) != null);
        grid.getLayoutManager().findViewByPosition(at).findViewById(R.id.ll_live_gird).performClick();
        return Screens.next(main);
    }

    /** Types a danmu and sends it once the viewer is in the lesson's channel (the screen counts who is online). */
    private static void sendDanmu(PlayVideoActivity play, String words) {
        Screens.await(() -> text(play, R.id.tv_live_number).endsWith("人在线"));
        play.findViewById(R.id.iv_danmu).performClick();
        ((EditText) play.findViewById(R.id.et_danmu)).setText(words);
        play.findViewById(R.id.tv_send_danmu).performClick();
    }

    private static DanmuAdapter danmus(PlayVideoActivity play) {
        return (DanmuAdapter) ((ListView) play.findViewById(R.id.lv_danmu)).getAdapter();
    }

    /** The live settings filled in as the guider does: title, introduction, a cover from the gallery, video, the first tag. */
    private static void fillIn(Activity setting, String title) throws Exception {
        editInfo(setting, R.id.ll_live_title, title);
        editInfo(setting, R.id.ll_live_introduce, "一起聊聊");
        assertEquals(title, text(setting, R.id.tv_live_title));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        setting.findViewById(R.id.ll_live_cover).performClick();
        setting.findViewById(R.id.btn_choose).performClick();
        File picked = new File(setting.getCacheDir(), "cover.jpg");
        Files.write(picked.toPath(), "a cover".getBytes(StandardCharsets.UTF_8));
        assertEquals(3, asked(setting));
        shadowOf(setting).callOnActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1003, asked(setting));
        Files.write(ImageFactory.cacheFile.toPath(), "a cropped cover".getBytes(StandardCharsets.UTF_8));
        shadowOf(setting).callOnActivityResult(1003, Activity.RESULT_OK, null);

        setting.findViewById(R.id.ll_live_type).performClick();
        setting.findViewById(R.id.btn_video).performClick();
        RecyclerView tags = setting.findViewById(R.id.taglist);
        Screens.await(() -> tags.getChildCount() > 0);
        tags.getChildAt(0).findViewById(R.id.rl_tag).performClick();
        Screens.await(() -> uploaded(setting));
    }

    /** Types the words into the settings row's text screen (title or introduction) and hands them back. */
    private static void editInfo(Activity setting, int row, String words) {
        setting.findViewById(row).performClick();
        int asked = shadowOf(setting).getNextStartedActivityForResult().requestCode;
        Activity info = Screens.next(setting);
        ((EditText) info.findViewById(R.id.et_guider_name)).setText(words);
        info.findViewById(R.id.tv_confirm).performClick();
        shadowOf(setting).callOnActivityResult(asked, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
    }

    /** The request code of the screen the activity last started for a result, which no screen here answers. */
    private static int asked(Activity a) {
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().requestCode;
    }

    private static boolean uploaded(Activity setting) {
        try {
            java.lang.reflect.Field f = LiveSettingActivity.class.getDeclaredField("coverUrl");
            f.setAccessible(true);
            return f.get(setting) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static RespMyLiveList.DnTVlistBean row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RespMyLiveList.DnTVlistBean tv = (RespMyLiveList.DnTVlistBean) list.getAdapter().getItem(i);
            if (title.equals(tv.dnCourseTitle)) return tv;
        }
        return null;
    }

    /** Long-presses the lesson's row and answers yes to deleting it. */
    private static void longPress(ListView list, String title) {
        Screens.await(() -> list.getAdapter() != null && row(list, title) != null);
        int i = 0;
        while (!title.equals(((RespMyLiveList.DnTVlistBean) list.getAdapter().getItem(i)).dnCourseTitle)) i++;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long balance(String tele) {
        Orders orders = Orders.of(Services.SERVER_URL);
        return orders.balance(orders.userId(tele));
    }

    private static JSONObject post(String path, JSONObject dnData) {
        dnData.put("dnUserId", AppConfig.userBean.dnUserId);
        dnData.put("dnToken", AppConfig.userBean.dnToken);
        return Screens.post(path, dnData);
    }

    /** A request from the host's own device: a login of its own (the app's login stays valid, it is another user). */
    private static JSONObject hostPost(String path, JSONObject dnData) {
        JSONObject host = Screens.post("logindn", new JSONObject().fluentPut("tele", GUIDER).fluentPut("pasw", "123456").fluentPut("role", Store.ROLE_GUIDER)).getJSONObject("dnData");
        dnData.put("dnUserId", host.getIntValue("dnUserId"));
        dnData.put("dnToken", host.getString("dnToken"));
        return Screens.post(path, dnData);
    }
}
