package com.quanomex.Quanomex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.agora.VoiceChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Store;

@RunWith(AppRunner.class)
public class ProfileTest {

    /** Another device: logs in by phone as a user or guider and returns its dnData (dnUserId, dnToken). */
    public static JSONObject device(String phone, int role) throws Exception {
        JSONObject login = new JSONObject();
        login.put("tele", phone);
        login.put("pasw", "123456");
        login.put("role", role);
        return Screens.post("logindn", login).getJSONObject("dnData");
    }

    /** Posts dnData, signed in as who (when not null), the way the app does; returns the reply. */
    public static JSONObject post(String path, JSONObject who, Object... keysAndValues) throws Exception {
        JSONObject data = new JSONObject();
        if (who != null) {
            data.put("dnUserId", who.getIntValue("dnUserId"));
            data.put("dnToken", who.getString("dnToken"));
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Screens.post(path, data);
    }

    /** From the login as 13800000001 to the main screen. */
    public static Activity logIn() {
        return Screens.next(Screens.logIn(false, "13800000001", "123456"));
    }

    /** From the main screen to the own profile page, opened from the drawer's "mine_index". */
    static Activity ownProfile(Activity main) {
        main.findViewById(R.id.mine_index).performClick();
        Activity profile = Screens.next(main);
        assertEquals(UserInfoActivity.class, profile.getClass());
        return profile;
    }

    /** The visitor looks at 13800000001's page, who then opens the visitor's profile from the visitors list of the own page. */
    static Activity visitorsProfile(Activity main, JSONObject visitor) throws Exception {
        assertEquals(1, post("user/customize", visitor, "dnDirUserId", AppConfig.userBean.dnUserId).getIntValue("errCode"));
        Activity profile = ownProfile(main);
        profile.findViewById(R.id.shadow).performClick();
        Activity visitors = Screens.next(profile);
        android.widget.ListView list = visitors.findViewById(R.id.listView);
        Screens.await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Activity other = Screens.next(visitors);
        Screens.await(() -> other.findViewById(R.id.title) != null && text(other, R.id.title).equals(card(visitor).getString("dnNickName")));
        return other;
    }

    /**
     * Starts the socket service the main screen asked for and waits for its socket login. The service starts the
     * upload thread, once a process; an earlier test of this sandbox has started it already, so it is let go.
     */
    public static void startSocket() throws Exception {
        java.lang.reflect.Field upload = com.quanomex.Quanomex.utils.UploadVoiceFileThread.class.getDeclaredField("instance");
        upload.setAccessible(true);
        upload.set(null, null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(VoiceChatService.class.getName()));
        Robolectric.buildService(VoiceChatService.class, service).create().startCommand(0, 1);
        Screens.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.quanomex.Quanomex.socket.login_success".equals(i.getAction())));
    }

    /** Hands the finished callee's result back to the caller, as the system would. */
    static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The user's card as another device sees it. */
    static JSONObject card(JSONObject device, int userId) throws Exception {
        return post("dngetotherinfo", device, "otherUserId", userId).getJSONObject("dnData");
    }

    public static JSONObject card(JSONObject device) {
        try {
            return card(device, device.getIntValue("dnUserId"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileAndAVisitorsProfile() throws Exception {
        JSONObject visitor = device("13800000002", Store.ROLE_USER);
        post("user/subitem", visitor, "dnItem", "dnExtrKv", "dnItemStr", "{\"爱好\":\"读书\"}");
        Activity main = logIn();
        Activity other = visitorsProfile(main, visitor);
        assertEquals(View.VISIBLE, other.findViewById(R.id.more).getVisibility());
        assertEquals("关注", text(other, R.id.cancel_follow));
        assertEquals("未选择", text(other, R.id.tv_job));
        android.view.ViewGroup tags = other.findViewById(R.id.dl_tag);
        assertEquals("读书", ((TextView) tags.getChildAt(0).findViewById(R.id.value)).getText().toString());

        Activity profile = ownProfile(main);
        Screens.await(() -> !text(profile, R.id.history_count).equals("0"));
        assertTrue(Integer.parseInt(text(profile, R.id.trends_count)) > 0);
        assertEquals("晴天", text(profile, R.id.title));
        assertEquals(String.valueOf(AppConfig.userBean.dnUserId), text(profile, R.id.tv_quanomexId));
        assertTrue(text(profile, R.id.tv_classx).endsWith("(INFP)"));
        assertEquals(View.GONE, profile.findViewById(R.id.more).getVisibility());
        assertEquals(AppConfig.userBean.dnUserId, JSON.parseObject(post("whosawme", visitor, "dnDirUserId", card(visitor).getIntValue("dnUserId"))
                .getJSONObject("dnData").getJSONArray("dnCareList").getString(0)).getIntValue("dnUserId"));
    }

    @Test
    public void followsAndUnfollowsFromTheProfile() throws Exception {
        JSONObject visitor = device("13800000002", Store.ROLE_USER);
        Activity other = visitorsProfile(logIn(), visitor);
        other.findViewById(R.id.cancel_follow).performClick();
        Screens.await(() -> ShadowToast.showedToast("已关注"));
        assertEquals("取消关注", text(other, R.id.cancel_follow));
        assertEquals(1, card(visitor).getIntValue("dnFollowCount"));

        other.findViewById(R.id.cancel_follow).performClick();
        Screens.await(() -> ShadowToast.showedToast("关注已取消"));
        assertEquals("关注", text(other, R.id.cancel_follow));
        assertEquals(0, card(visitor).getIntValue("dnFollowCount"));
    }

    @Test
    public void blocksAndReportsFromTheProfile() throws Exception {
        JSONObject visitor = device("13800000002", Store.ROLE_USER);
        Activity main = logIn();
        startSocket();
        Activity other = visitorsProfile(main, visitor);
        other.findViewById(R.id.more).performClick();
        other.findViewById(R.id.black).performClick();
        assertTrue(ShadowToast.showedToast("已拉黑"));
        // the server's answer reaches the page, whose next tap unblocks
        Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> UserInfoActivity.ADD_BLACK_ACTION.equals(i.getAction()) && i.getIntExtra(UserInfoActivity.BLACK_STATUS, 0) == 1));
        other.findViewById(R.id.cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        other.findViewById(R.id.more).performClick();
        other.findViewById(R.id.black).performClick();
        assertTrue(ShadowToast.showedToast("拉黑已取消"));
        other.findViewById(R.id.cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        other.findViewById(R.id.more).performClick();
        other.findViewById(R.id.report).performClick();
        Screens.await(() -> ShadowToast.showedToast("举报成功"));
    }

    @Test
    public void visitorsListLatestFirstInPages() throws Exception {
        JSONObject user = device("13800000002", Store.ROLE_USER);
        JSONObject guider = device("13900000001", Store.ROLE_GUIDER);
        Activity main = logIn();
        int me = AppConfig.userBean.dnUserId;
        post("user/customize", user, "dnDirUserId", me);
        post("user/customize", guider, "dnDirUserId", me);
        Activity profile = ownProfile(main);
        profile.findViewById(R.id.shadow).performClick();
        Activity visitors = Screens.next(profile);
        android.widget.ListView list = visitors.findViewById(R.id.listView);
        Screens.await(() -> list.getAdapter().getCount() >= 2);
        assertEquals("林老师", ((com.quanomex.Quanomex.bean.UserBean) list.getAdapter().getItem(0)).dnNickName);
        assertEquals("新来的", ((com.quanomex.Quanomex.bean.UserBean) list.getAdapter().getItem(1)).dnNickName);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("无匹配", ((TextView) row.findViewById(R.id.match)).getText().toString());
        assertEquals(1, post("whosawme", guider, "dnDirUserId", me, "dnPage", 2, "dnPageSize", 1).getJSONObject("dnData").getJSONArray("dnCareList").size());
        assertEquals(0, post("whosawme", guider, "dnDirUserId", me, "dnPage", 3, "dnPageSize", 1).getJSONObject("dnData").getJSONArray("dnCareList").size());
    }

    @Test
    public void editsOwnProfileFields() throws Exception {
        JSONObject other = device("13800000002", Store.ROLE_USER);
        Activity profile = ownProfile(logIn());
        int me = AppConfig.userBean.dnUserId;

        profile.findViewById(R.id.tv_start).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        findDatePicker(picker.getWindow().getDecorView()).updateDate(2000, 2, 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> "双鱼座".equals(AppConfig.userBean.dnSeat));
        assertEquals("双鱼座", card(other, me).getString("dnSeat"));

        profile.findViewById(R.id.tv_job).performClick();
        Activity jobs = Screens.next(profile);
        android.widget.GridView grid = jobs.findViewById(R.id.grid_view);
        String job = (String) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);
        returnResult(profile, jobs);
        Screens.await(() -> job.equals(AppConfig.userBean.dnJob));
        assertEquals(job, text(profile, R.id.tv_job));
        assertEquals(job, card(other, me).getString("dnJob"));

        profile.findViewById(R.id.tv_custom).performClick();
        Activity tags = Screens.next(profile);
        tags.findViewById(R.id.add).performClick();
        Activity input = Screens.next(tags);
        ((TextView) input.findViewById(R.id.et_key)).setText("爱好");
        ((TextView) input.findViewById(R.id.et_value)).setText("爬山");
        input.findViewById(R.id.save).performClick();
        Screens.await(input::isFinishing);
        returnResult(tags, input);
        assertEquals(1, ((android.widget.ListView) tags.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("爬山", JSON.parseObject(card(other, me).getString("dnExtrKv")).getString("爱好"));
        // renaming the tag replaces it
        ((android.widget.ListView) tags.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Activity edit = Screens.next(tags);
        ((TextView) edit.findViewById(R.id.et_key)).setText("爱好们");
        edit.findViewById(R.id.save).performClick();
        Screens.await(edit::isFinishing);
        returnResult(tags, edit);
        assertEquals(1, ((android.widget.ListView) tags.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("{\"爱好们\":\"爬山\"}", card(other, me).getString("dnExtrKv"));

        profile.findViewById(R.id.tv_topic).performClick();
        Activity topics = Screens.next(profile);
        android.widget.ListView topicList = topics.findViewById(R.id.listview);
        topicList.performItemClick(null, 1, 1);
        topics.findViewById(R.id.save).performClick();
        Screens.await(topics::isFinishing);
        String topic = ((Topic) topicList.getAdapter().getItem(1)).content;
        assertEquals(topic, JSON.parseArray(card(other, me).getString("dnTopic")).getJSONObject(0).getString("content"));
    }

    private static android.widget.DatePicker findDatePicker(View v) {
        if (v instanceof android.widget.DatePicker) return (android.widget.DatePicker) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.DatePicker p = findDatePicker(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private static String entries(int n, boolean map) {
        StringBuilder b = new StringBuilder(map ? "{" : "[");
        for (int i = 1; i <= n; i++) {
            b.append(i > 1 ? "," : "").append(map ? "\"标签" + i + "\":\"值\"" : "{\"content\":\"话题" + i + "\",\"type\":1}");
        }
        return b.append(map ? "}" : "]").toString();
    }

    @Test
    public void limitsOnTagsTopicsAndPurposes() throws Exception {
        JSONObject me = device("13800000001", Store.ROLE_USER);
        assertEquals("最多只能添加5个", post("user/subitem", me, "dnItem", "dnExtrKv", "dnItemStr", entries(6, true)).getString("errMsg"));
        assertEquals("最多只能添加5个", post("user/subitem", me, "dnItem", "dnTopic", "dnItemStr", entries(6, false)).getString("errMsg"));
        assertEquals("最多只能添加3个", post("user/subitem", me, "dnItem", "dnPurpose", "dnItemStr", entries(4, false)).getString("errMsg"));
        assertEquals(0, post("user/subitem", me, "dnItem", "dnNickName", "dnItemStr", "改名").getIntValue("errCode"));
        assertEquals("不能关注自己", post("relation/follow", me, "followUserId", me.getIntValue("dnUserId")).getString("errMsg"));
        assertEquals("用户不存在", post("user/report", me, "dnDirUserId", 42).getString("errMsg"));
        post("user/subitem", me, "dnItem", "dnExtrKv", "dnItemStr", entries(5, true));
        post("user/subitem", me, "dnItem", "dnTopic", "dnItemStr", entries(5, false));
        post("user/subitem", me, "dnItem", "dnPurpose", "dnItemStr", entries(3, false));
        try {
            Activity profile = ownProfile(logIn());
            assertEquals("登录已失效，请重新登录", post("user/customize", me, "dnDirUserId", 1).getString("errMsg"));

            ((android.view.ViewGroup) profile.findViewById(R.id.dl_tag)).getChildAt(0).performClick();
            Activity tags = Screens.next(profile);
            tags.findViewById(R.id.add).performClick();
            assertTrue(ShadowToast.showedToast("最多只能添加5个自定义标签"));

            ((android.view.ViewGroup) profile.findViewById(R.id.dl_topic)).getChildAt(0).performClick();
            Activity topics = Screens.next(profile);
            ((android.widget.ListView) topics.findViewById(R.id.listview)).performItemClick(null, 0, 0);
            assertTrue(ShadowToast.showedToast("最多添加5个"));
            topics.findViewById(R.id.add).performClick();
            assertTrue(ShadowToast.showedToast("最多只能添加5个"));

            ((android.view.ViewGroup) profile.findViewById(R.id.dl_because)).getChildAt(0).performClick();
            Activity purposes = Screens.next(profile);
            ((android.widget.ListView) purposes.findViewById(R.id.listview)).performItemClick(null, 0, 0);
            assertTrue(ShadowToast.showedToast("最多添加3个"));
            assertEquals(null, shadowOf(purposes).peekNextStartedActivity());
        } finally {
            me = device("13800000001", Store.ROLE_USER);
            for (String item : new String[]{"dnExtrKv", "dnTopic", "dnPurpose"}) {
                post("user/subitem", me, "dnItem", item, "dnItemStr", "");
            }
        }
    }

    /** The photo popup's "take": the camera app writes its shot where the app asked and returns. */
    private static void shoot(Activity profile) throws Exception {
        profile.findViewById(R.id.btn_take).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        java.nio.file.Files.write(new java.io.File(com.quanomex.Quanomex.photo.utils.CameraPhoto.uphandpath, "temp.png").toPath(), "a photo".getBytes("UTF-8"));
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The crop screen the app opens after the camera writes its output where the app asked and returns. */
    private static void crop(Activity profile) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        java.nio.file.Files.write(com.quanomex.Quanomex.utils.ImageFactory.cacheFile.toPath(), "a cropped photo".getBytes("UTF-8"));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    private static int served(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void uploadsWallLifeAndAvatarPhotos() throws Exception {
        JSONObject other = device("13800000002", Store.ROLE_USER);
        Activity profile = ownProfile(logIn());
        int me = AppConfig.userBean.dnUserId;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        android.support.v7.widget.RecyclerView wall = profile.findViewById(R.id.photo_recycler);
        int add = wall.getAdapter().getItemCount() - 1;
        wall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 1080, 1080);
        wall.findViewHolderForAdapterPosition(add).itemView.performClick();
        shoot(profile);
        Screens.await(() -> String.valueOf(add + 1).equals(text(profile, R.id.photo_count)));
        String photos = card(other, me).getString("dnPhotoIdStr");
        assertEquals(AppConfig.userBean.dnPhotoIdStr, photos);
        assertEquals(200, served(photos.substring(photos.lastIndexOf('|') + 1)));

        profile.findViewById(R.id.title_bg).performClick();
        shoot(profile);
        crop(profile);
        Screens.await(() -> AppConfig.userBean.dnLifePhoto != null);
        assertEquals(AppConfig.userBean.dnLifePhoto, card(other, me).getString("dnLifePhoto"));
        assertEquals(200, served(AppConfig.userBean.dnLifePhoto));

        // the real photo instead of the virtual avatar: the switch off, then a photo; and back to the virtual one
        profile.findViewById(R.id.avatar).performClick();
        android.widget.Switch virtual = profile.findViewById(R.id.avatar_switch);
        assertTrue(virtual.isChecked());
        virtual.setChecked(false);
        assertTrue(ShadowToast.showedToast("请先上传头像再关闭使用虚拟头像"));
        shoot(profile);
        crop(profile);
        Screens.await(() -> AppConfig.userBean.dnHeadSwitch == 1);
        assertEquals(AppConfig.userBean.dnPhotoUrl, card(other, me).getString("dnPhotoUrl"));
        assertEquals(1, card(other, me).getIntValue("dnHeadSwitch"));
        profile.findViewById(R.id.avatar).performClick();
        virtual.setChecked(true);
        Screens.await(() -> AppConfig.userBean.dnHeadSwitch == 0);
        assertEquals(0, card(other, me).getIntValue("dnHeadSwitch"));
    }

    @Test
    public void showsANewTestResultAfterANewLifePhoto() throws Exception {
        Activity profile = ownProfile(logIn());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.title_bg).performClick();
        shoot(profile);
        crop(profile);
        Screens.await(() -> AppConfig.userBean.dnLifePhoto != null);
        profile.findViewById(R.id.radar_view).performClick();
        Intent test = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(test, Activity.RESULT_OK, new Intent().putExtra(UserInfoActivity.TEST_RESULT, "E-15,I-6,S-7,N-14,T-13,F-8,J-5,P-16"));
        assertTrue(text(profile, R.id.tv_classx).endsWith("(ENTP)"));
    }

    @Test
    public void playsAVisitorsVoiceIntroFromItsAddress() throws Exception {
        JSONObject visitor = device("13800000003", Store.ROLE_USER);
        JSONObject before = card(visitor);
        Activity main = logIn();
        java.io.File recorded = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "intro" + System.nanoTime() + ".mp3");
        java.nio.file.Files.write(recorded.toPath(), "a voice".getBytes("UTF-8"));
        java.util.concurrent.atomic.AtomicReference<String> url = new java.util.concurrent.atomic.AtomicReference<>();
        com.gardeno.QiNiuUtils.getInstance().getUploadToken(new com.quanomex.Quanomex.bean.ReqQiniuToken(2, recorded.getPath()), new com.gardeno.QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, com.gardeno.QiNiuUtils qiNiu) {
                qiNiu.upload(new com.gardeno.QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean isOk, String remoteUrl, int requestCode, com.gardeno.QiNiuUtils manager) {
                        url.set(remoteUrl);
                    }

                    @Override
                    public void onError(int requestCode) {
                    }
                });
            }

            @Override
            public void onTokenError() {
            }
        });
        Screens.await(() -> url.get() != null);
        post("subinfo", visitor, "dnNickName", before.getString("dnNickName"), "dnSex", before.getIntValue("dnSex"), "dnAge", before.getIntValue("dnAge"),
                "dnEmotion", before.getIntValue("dnEmotion"), "dnHeadSwitch", before.getIntValue("dnHeadSwitch"), "dnHeart", before.getString("dnHeart"),
                "dnHeartSwitch", 1, "dnHeartAudio", url.get());

        Activity other = visitorsProfile(main, visitor);
        assertEquals(View.VISIBLE, other.findViewById(R.id.rl_audio).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.File local = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "cache/" + url.get().substring(url.get().lastIndexOf('/') + 1));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(local.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        other.findViewById(R.id.play).performClick();
        // downloaded, then played: the bar spans the intro
        Screens.await(() -> ((android.widget.ProgressBar) other.findViewById(R.id.progress)).getMax() == 1000);
        assertEquals("a voice".length(), local.length());
        assertEquals(R.mipmap.icon_xq_pause, shadowOf(((android.widget.ImageView) other.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());
        // a second tap stops it
        other.findViewById(R.id.play).performClick();
        assertEquals(R.mipmap.icon_xq_play, shadowOf(((android.widget.ImageView) other.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());
    }
}
