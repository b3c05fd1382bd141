package com.quanomex.Quanomex.studyhall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lzy.okgo.OkGo;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.levy.YWRecordVideoActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.photo.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;

@RunWith(AppRunner.class)
public class StudyHallTest {

    // ------------------------------------------------------------ steps

    /** Logs in and opens the study hall tab once its first page of posts has come. */
    private static MainFragmentActivity hall(boolean guider, String phone) {
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(Screens.logIn(guider, phone, "123456"));
        main.findViewById(R.id.main_study).performClick();
        Screens.await(() -> posts(main).getCount() > 2);
        return main;
    }

    private static ListAdapter posts(Activity a) {
        ListView list = a.findViewById(R.id.vlistview);
        return list.getAdapter() == null ? new android.widget.ArrayAdapter<Object>(a, 0) : list.getAdapter();
    }

    /** The post (not a forward of it) whose text holds these words, or null. */
    private static StudyBlogBean find(ListAdapter posts, String words) {
        for (int i = 0; i < posts.getCount(); i++) {
            Object o = posts.getItem(i);
            if (o instanceof StudyBlogBean && !((StudyBlogBean) o).isForward() && ((StudyBlogBean) o).dnContent != null && ((StudyBlogBean) o).dnContent.contains(words)) {
                return (StudyBlogBean) o;
            }
        }
        return null;
    }

    /** The row the list's adapter shows for that post. */
    private static View row(ListView list, String words) {
        ListAdapter posts = list.getAdapter();
        for (int i = 0; i < posts.getCount(); i++) {
            if (posts.getItem(i) == find(posts, words)) {
                return posts.getView(i, null, list);
            }
        }
        throw new AssertionError("no post: " + words);
    }

    private static View row(Activity a, String words) {
        return row((ListView) a.findViewById(R.id.vlistview), words);
    }

    /** Pulls the feed down and waits for the new first page. */
    private static void pull(MainFragmentActivity main) {
        main.mainStudyFragment.onRefresh();
        Screens.await(() -> posts(main).getCount() > 2);
    }

    /** The row of the latest comment on a post's page, or null while the comments reload. */
    private static View latest(ListView comments) {
        int first = comments.getHeaderViewsCount();
        return comments.getAdapter().getCount() > first + comments.getFooterViewsCount()
                ? comments.getAdapter().getView(first, null, comments) : null;
    }

    private static void toast(String text) {
        Screens.await(() -> ShadowToast.showedToast(text));
    }

    private static StudyDetailActivity open(Activity from, View row) {
        row.performClick();
        StudyDetailActivity detail = (StudyDetailActivity) Screens.next(from);
        Screens.await(() -> ((TextView) detail.findViewById(R.id.eye_count_txt)).getText().length() > 0);
        return detail;
    }

    /** Picks the first category on the post editor. */
    private static void pickCategory(StudyInputActivity input) {
        RecyclerView categories = input.findViewById(R.id.taglist);
        Screens.await(() -> categories.getChildCount() > 0);
        categories.getChildAt(0).findViewById(R.id.tag_text).performClick();
    }

    /** Opens the editor from the feed's pen button with the text and the first category. */
    private static StudyInputActivity editor(MainFragmentActivity main, String text) {
        main.findViewById(R.id.edit_btn).performClick();
        StudyInputActivity input = (StudyInputActivity) Screens.next(main);
        ((EditText) input.findViewById(R.id.describe_edit)).setText(text);
        pickCategory(input);
        return input;
    }

    /** Taps the media button and "take" in its dialog: the request the app then makes (camera or recorder), taken off its queue. */
    private static Intent take(StudyInputActivity input, int button) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        input.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take).performClick();
        Screens.await(() -> shadowOf(input).peekNextStartedActivityForResult() != null);
        shadowOf(input).getNextStartedActivity();
        return shadowOf(input).getNextStartedActivityForResult().intent;
    }

    /** Sends the post and waits for the editor to close once its media are up. */
    private static void send(StudyInputActivity input) {
        input.findViewById(R.id.commit).performClick();
        Screens.await(input::isFinishing);
    }

    /** Writes a post through the feed's pen button and waits for the editor to close. */
    private static void publish(MainFragmentActivity main, String text) {
        send(editor(main, text));
    }

    /** Opens the tag search from the editor's tag button (first category) once its hot tags have come. */
    private static Activity tagSearch(MainFragmentActivity main) {
        StudyInputActivity input = editor(main, "想加几个标签");
        input.findViewById(R.id.gotag).performClick();
        Activity search = Screens.next(input);
        Screens.await(() -> shownTags(search).size() == 5);
        return search;
    }

    /** The tags the search screen shows, in order: between the heading and the add button. */
    private static List<String> shownTags(Activity search) {
        ViewGroup hot = search.findViewById(R.id.hot_layout);
        List<String> tags = new ArrayList<>();
        for (int i = 1; i < hot.getChildCount() - 1; i++) tags.add(((TextView) hot.getChildAt(i)).getText().toString());
        return tags;
    }

    /** Lets the second the search waits for pass, then waits until every request is answered and shown. */
    private static void searched() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        Screens.await(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------ the paths

    @Test
    public void feedPagesLatestHotAndByTabAndLikesInline() {
        MainFragmentActivity main = hall(false, "13800000001");
        ListAdapter posts = posts(main);
        assertTrue(((StudyBlogBean) posts.getItem(1)).dnPublishTime >= ((StudyBlogBean) posts.getItem(2)).dnPublishTime);

        StudyBlogBean post = find(posts, "深呼吸");
        int likes = post.dnAgreeCount;
        row(main, "深呼吸").findViewById(R.id.zan_icon).performClick();
        Screens.await(() -> find(posts(main), "深呼吸").dnAgreeCount == likes + 1);
        assertFalse(find(posts(main), "深呼吸").dnAgreeStatus);

        main.findViewById(R.id.hot_btn).performClick();
        toast("已为您展示72小时内热门内容");
        pull(main);
        assertEquals(null, find(posts(main), "连续加班"));

        AdapterView<?> tabs = main.findViewById(R.id.tag_view);
        Screens.await(() -> tabs.getAdapter().getCount() > 2);
        int tab = 0;
        while (((SecondTagModel) tabs.getAdapter().getItem(tab)).getDnAreaId() != 5) tab++;
        tabs.performItemClick(null, tab, 0);
        Screens.await(() -> posts(main).getCount() > 1 && find(posts(main), "深呼吸") != null);
        for (int i = 0; i < posts(main).getCount(); i++) {
            Object o = posts(main).getItem(i);
            if (o instanceof StudyBlogBean) assertTrue(((StudyBlogBean) o).dnTabs.contains("情绪管理"));
        }
    }

    @Test
    public void postIsReadCommentedRepliedLikedAndCollected() {
        MainFragmentActivity main = hall(false, "13800000001");
        publish(main, "今天想聊聊睡眠");
        pull(main);
        StudyDetailActivity detail = open(main, row(main, "今天想聊聊睡眠"));
        TextView likes = detail.findViewById(R.id.zan_count_txt);
        int liked = Integer.parseInt(likes.getText().toString());
        detail.findViewById(R.id.btn_zan).performClick();
        Screens.await(() -> likes.getText().toString().equals(String.valueOf(liked + 1)));
        TextView collected = detail.findViewById(R.id.coll_count_txt);
        int before = Integer.parseInt(collected.getText().toString());
        detail.findViewById(R.id.btn_coll).performClick();
        Screens.await(() -> collected.getText().toString().equals(String.valueOf(before + 1)));

        ListView comments = detail.findViewById(R.id.listview);
        int count = comments.getAdapter().getCount();
        ((EditText) detail.findViewById(R.id.edit_comment)).setText("说得真好");
        detail.findViewById(R.id.btn_send).performClick();
        toast("评论成功");
        Screens.await(() -> comments.getAdapter().getCount() == count + 1);

        View comment = latest(comments);
        assertEquals("说得真好", ((TextView) comment.findViewById(R.id.content)).getText().toString());
        comment.findViewById(R.id.zan_layout).performClick();
        Screens.await(() -> latest(comments) != null
                && ((TextView) latest(comments).findViewById(R.id.zan_count_txt)).getText().toString().equals("1"));
        comment.findViewById(R.id.study_detail_item_layout).performClick();
        ((EditText) detail.findViewById(R.id.edit_comment)).setText("谢谢你");
        detail.findViewById(R.id.btn_send).performClick();
        Screens.await(() -> latest(comments) != null
                && ((ViewGroup) latest(comments).findViewById(R.id.comment_layout)).getChildCount() == 1);
    }

    @Test
    public void postIsPublishedWithACategory() {
        MainFragmentActivity main = hall(false, "13800000001");
        publish(main, "第一次来自习室发文");
        toast("发文成功");
        pull(main);
        StudyBlogBean mine = find(posts(main), "第一次来自习室发文");
        assertEquals("13800000001", mine.dnUserInfo.dnTele);
        assertTrue(mine.dnTabs.contains("恋爱情感"));
    }

    @Test
    public void backInTheEditorKeepsTheDraftUntilConfirmed() {
        MainFragmentActivity main = hall(false, "13800000001");
        StudyInputActivity input = editor(main, "还没写完的一篇");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(input.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(input::isFinishing);
    }

    @Test
    public void postWithPicturesIsPublishedAndItsPicturesOpenLarge() throws Exception {
        MainFragmentActivity main = hall(false, "13800000001");
        StudyInputActivity input = editor(main, "两张照片");
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Intent camera = take(input, R.id.btn_chooseimg);
            Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            shot.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(input).receiveResult(camera, Activity.RESULT_OK, null);
        }
        send(input);
        pull(main);
        StudyBlogBean post = find(posts(main), "两张照片");
        assertEquals(2, post.dnImageUrls.size());
        assertEquals(200, ((HttpURLConnection) new URL(post.dnImageUrls.get(1)).openConnection()).getResponseCode());
        assertEquals(View.VISIBLE, row(main, "两张照片").findViewById(R.id.grid_img).getVisibility());

        StudyDetailActivity detail = open(main, row(main, "两张照片"));
        ViewGroup pictures = detail.findViewById(R.id.grid_img);
        pictures.getChildAt(0).findViewById(R.id.img2).performClick();
        Activity big = Screens.next(detail);
        assertEquals("2/2", ((TextView) big.findViewById(R.id.pageNum)).getText().toString());
    }

    @Test
    public void postWithAVideoIsPublishedAndPlays() throws Exception {
        MainFragmentActivity main = hall(false, "13800000001");
        StudyInputActivity input = editor(main, "一段视频");
        Activity recorder = Robolectric.buildActivity(YWRecordVideoActivity.class, take(input, R.id.btn_choosevideo)).setup().get();
        Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        File clip = new File(recorder.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[300 * 1024]);
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        shadowOf(input).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        send(input);
        pull(main);
        StudyBlogBean post = find(posts(main), "一段视频");
        assertTrue(post.dnImageUrls.isEmpty());
        assertEquals(200, ((HttpURLConnection) new URL(post.dnVideoUrl).openConnection()).getResponseCode());
        assertEquals(View.VISIBLE, row(main, "一段视频").findViewById(R.id.palyer).getVisibility());

        StudyDetailActivity detail = open(main, row(main, "一段视频"));
        ((ViewGroup) detail.findViewById(R.id.grid_img)).getChildAt(0).findViewById(R.id.img1).performClick();
        Activity player = Screens.next(detail);
        assertEquals(post.dnVideoUrl, shadowOf((VideoView) player.findViewById(R.id.scr_video_view)).getVideoURIString());
    }

    @Test
    public void postIsForwardedWithAFeeling() {
        MainFragmentActivity main = hall(false, "13800000001");
        int forwards = find(posts(main), "学会表达").dnForwardCount;
        row(main, "学会表达").findViewById(R.id.share_icon).performClick();
        Activity forward = Screens.next(main);
        ((EditText) forward.findViewById(R.id.forward_feel)).setText("转给大家看看");
        forward.findViewById(R.id.activity_save).performClick();
        toast("转发成功");
        pull(main);
        StudyBlogBean first = (StudyBlogBean) posts(main).getItem(1);
        assertTrue(first.isForward());
        assertEquals("转给大家看看", first.getDnForwardFeeling());
        assertEquals("林静", first.getDnSrcUserInfo().dnRealName);
        assertEquals(forwards + 1, find(posts(main), "学会表达").dnForwardCount);
    }

    @Test
    public void shareToWeChatIsRefusedWithoutWeChat() {
        MainFragmentActivity main = hall(false, "13800000001");
        int shares = find(posts(main), "深呼吸").dnShareCount;
        row(main, "深呼吸").findViewById(R.id.iv_item_share).performClick();
        main.findViewById(R.id.ll_wx).performClick();
        toast("用户没有安装微信");
        pull(main);
        assertEquals(shares, find(posts(main), "深呼吸").dnShareCount);
    }

    @Test
    public void postIsReportedAndCollectedFromTheFeedAndOwnPostDeleted() {
        MainFragmentActivity main = hall(false, "13800000001");
        row(main, "学会表达").findViewById(R.id.more_icon).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_choose).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof ReportDialog);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("广告营销", ((ReportModel) reasons.getAdapter().getItem(2)).getName());
        reasons.performItemClick(null, 2, 0);
        toast("举报成功");

        row(main, "学会表达").findViewById(R.id.more_icon).performClick();
        menu.findViewById(R.id.btn_take).performClick();
        toast("收藏成功");

        publish(main, "这条稍后删掉");
        pull(main);
        StudyDetailActivity detail = open(main, row(main, "这条稍后删掉"));
        detail.findViewById(R.id.activity_menu).performClick();
        detail.findViewById(R.id.delete).performClick();
        Screens.await(detail::isFinishing);
        pull(main);
        assertEquals(null, find(posts(main), "这条稍后删掉"));
    }

    @Test
    public void favouritesListAndUncollect() {
        MainFragmentActivity main = hall(false, "13800000001");
        StudyDetailActivity detail = open(main, row(main, "连续加班"));
        TextView collected = detail.findViewById(R.id.coll_count_txt);
        String before = collected.getText().toString();
        detail.findViewById(R.id.btn_coll).performClick();
        Screens.await(() -> !collected.getText().toString().equals(before));
        detail.findViewById(R.id.activity_menu).performClick();
        detail.findViewById(R.id.collection).performClick();
        Activity favourites = Screens.next(detail);
        ListView list = favourites.findViewById(R.id.favorites_list);
        Screens.await(() -> find(list.getAdapter(), "连续加班") != null);

        View item = row(list, "连续加班");
        ((ViewGroup) ((ViewGroup) item).getChildAt(1)).getChildAt(0).performClick();
        toast("取消收藏成功");
        assertEquals(null, find(list.getAdapter(), "连续加班"));
    }

    @Test
    public void postsAndCounsellorsAreSearched() {
        MainFragmentActivity main = hall(false, "13800000001");
        main.findViewById(R.id.search_btn).performClick();
        Activity search = Screens.next(main);
        EditText box = search.findViewById(R.id.search_edit);
        box.setText("焦虑");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Screens.await(() -> posts(search).getCount() > 0 && find(posts(search), "深呼吸") != null);
        assertEquals(null, find(posts(search), "连续加班"));

        box.setText("林静");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        search.findViewById(R.id.users_name).performClick();
        Screens.await(() -> find(posts(search), "学会表达") != null);
        assertEquals(null, find(posts(search), "连续加班"));
    }

    @Test
    public void myPostsShowNewCommentsAndAUsersPostsOpenAfterPublishingFromTheProfile() {
        MainFragmentActivity guider = hall(true, "13900000001");
        StudyDetailActivity detail = open(guider, row(guider, "连续加班"));
        ((EditText) detail.findViewById(R.id.edit_comment)).setText("辛苦了");
        detail.findViewById(R.id.btn_send).performClick();
        toast("评论成功");
        MyApplication.getInstance().clearUserData();

        Activity login = Screens.next(Screens.launch());
        login.findViewById(R.id.login_role_user).performClick();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(login);
        main.findViewById(R.id.main_study).performClick();
        TextView badge = main.findViewById(R.id.edit_talk);
        Screens.await(() -> !badge.getText().toString().equals("0") && badge.getText().length() > 0);
        badge.performClick();
        Activity mine = Screens.next(main);
        Screens.await(() -> find(posts(mine), "连续加班") != null);
        assertTrue(find(posts(mine), "连续加班").dnNewRateCount > 0);
        assertEquals(null, find(posts(mine), "学会表达"));

        Intent fromProfile = new Intent(main, StudyInputActivity.class).putExtra("from_type", StudyInputActivity.FROM_USERINFO);
        StudyInputActivity input = Robolectric.buildActivity(StudyInputActivity.class, fromProfile).setup().get();
        ((EditText) input.findViewById(R.id.describe_edit)).setText("从个人主页发的");
        pickCategory(input);
        input.findViewById(R.id.commit).performClick();
        Activity userPosts = Screens.next(input);
        ListView list = userPosts.findViewById(R.id.listView);
        Screens.await(() -> list.getAdapter().getCount() > 0 && find(list.getAdapter(), "从个人主页发的") != null);
        assertTrue(find(list.getAdapter(), "连续加班") != null);
    }

    @Test
    public void tagTabsAreCustomised() {
        MainFragmentActivity main = hall(false, "13800000001");
        AdapterView<?> tabs = main.findViewById(R.id.tag_view);
        Screens.await(() -> tabs.getAdapter().getCount() > 2);
        int shown = tabs.getAdapter().getCount();
        main.findViewById(R.id.btn_addtag).performClick();
        Activity tags = Screens.next(main);
        ViewGroup mine = tags.findViewById(R.id.mytag);
        Screens.await(() -> mine.getChildCount() > 0);
        TextView first = mine.getChildAt(0).findViewById(R.id.lable1);
        String removed = first.getText().toString();
        mine.getChildAt(0).findViewById(R.id.delete1).performClick();
        tags.findViewById(R.id.commit).performClick();
        toast("自定义成功");

        main.mainStudyFragment.refresh();
        Screens.await(() -> tabs.getAdapter().getCount() == shown - 1);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            assertFalse(removed.equals(((SecondTagModel) tabs.getAdapter().getItem(i)).getDnTabName()));
        }
    }

    // A user types "分" then "手" within a second: the result 分手挽回 shows once before the hot tags.
    @Test
    public void tagsTypedQuicklyAreSearchedOnce() {
        Activity search = tagSearch(hall(false, "13800000001"));
        EditText box = search.findViewById(R.id.search_edit);
        box.append("分");
        box.append("手");
        searched();
        assertEquals(Arrays.asList("分手挽回", "暗恋", "失恋", "异地恋", "分手挽回", "恋爱焦虑"), shownTags(search));
    }

    // A user searches "恋", then "分手": only 分手挽回 shows before the hot tags, not the results for "恋".
    @Test
    public void aNewTagSearchReplacesTheLastOnesResults() {
        Activity search = tagSearch(hall(false, "13800000001"));
        EditText box = search.findViewById(R.id.search_edit);
        box.setText("恋");
        searched();
        assertEquals(9, shownTags(search).size());
        box.setText("分手");
        searched();
        assertEquals(Arrays.asList("分手挽回", "暗恋", "失恋", "异地恋", "分手挽回", "恋爱焦虑"), shownTags(search));
    }

    // ------------------------------------------------------------ the checks on these paths

    @Test
    public void editorRefusesAnEmptyPostOneWithoutCategoryAndATenthPicture() {
        MainFragmentActivity main = hall(false, "13800000001");
        main.findViewById(R.id.edit_btn).performClick();
        StudyInputActivity input = (StudyInputActivity) Screens.next(main);
        input.findViewById(R.id.commit).performClick();
        toast("请输入内容");
        ((EditText) input.findViewById(R.id.describe_edit)).setText("没有分类的文章");
        input.findViewById(R.id.commit).performClick();
        toast("请添加标签");
        input.findViewById(R.id.gotag).performClick();
        toast("请选择分类");
        for (int i = 0; i < 9; i++) Contants.catchList.add("/sdcard/p" + i + ".jpg");
        input.findViewById(R.id.btn_chooseimg).performClick();
        toast("最多上传9张图片");
        assertFalse(input.isFinishing());
    }

    @Test
    public void commentsAreMaskedAndAnEmptyOneRefused() throws Exception {
        File words = new File(MyApplication.KEY_WORDS_PATH);
        words.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(words)) {
            out.write("笨蛋\n".getBytes(StandardCharsets.UTF_8));
        }
        MainFragmentActivity main = hall(false, "13800000001");
        StudyDetailActivity detail = open(main, row(main, "深呼吸"));
        detail.findViewById(R.id.btn_send).performClick();
        toast("评论内容不能为空!");
        ((EditText) detail.findViewById(R.id.edit_comment)).setText("别做笨蛋");
        detail.findViewById(R.id.btn_send).performClick();
        ListView comments = detail.findViewById(R.id.listview);
        Screens.await(() -> latest(comments) != null
                && ((TextView) latest(comments).findViewById(R.id.content)).getText().toString().equals("别做**"));
    }
}
