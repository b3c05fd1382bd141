package com.quanomex.Quanomex.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.pickerview.lib.WheelView;
import com.quanomex.Quanomex.utils.ImageFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Verification;

@RunWith(AppRunner.class)
public class VerifyGuiderTest {

    /** The unverified guider. */
    static final String PHONE = "13900000002";

    /** Leaves the guider unverified for the other tests: no draft, no submission, status 0. */
    @After
    public void leaveTheGuiderUnverified() throws Exception {
        Object v = ((Map<?, ?>) staticField(Verification.class, "INSTALLED")).get(AppRunner.SERVER);
        Object u = AppRunner.SERVER.store().userByTele(PHONE);
        int id = u.getClass().getField("id").getInt(u);
        ((Map<?, ?>) field(v, "drafts")).remove(id);
        ((Map<?, ?>) field(v, "records")).remove(id);
        Object profile = u.getClass().getField("profile").get(u);
        profile.getClass().getMethod("put", String.class, Object.class).invoke(profile, "dnSoulinfoStatus", 0);
    }

    /**
     * The unverified guider fills in the real-name, basic and job sections (photos, a catalogue skill tag and one of
     * their own, work phone and e-mail, a work entry with its proof), uploads the commitment photo and submits: the
     * server keeps the submission under review, and the next login lands on the pending page.
     */
    @Test
    public void guiderFillsInTheSectionsAndSubmitsForReview() throws Exception {
        VerifyGuiderActivity verify = (VerifyGuiderActivity) toVerify();
        realNameSection(verify);
        assertTrue(verify.menuItems.get(0).checked);
        assertEquals("王晓", state().getJSONObject("draft").getString("dnRealName"));
        verify.findViewById(R.id.verify_guider_submit).performClick();
        assertTrue(ShadowToast.showedToast("信息填写不完整"));

        verify.findViewById(1).performClick();
        Activity base = Screens.next(verify);
        fillInBaseInfo(base, "wang@example.com");
        base.findViewById(R.id.submit_btn).performClick();
        Screens.await(base::isFinishing);
        returnResult(verify, base);
        JSONObject draft = state().getJSONObject("draft");
        assertEquals("[\"暗恋\",\"社交焦虑\"]", draft.getJSONObject("dnSkillDetail").getJSONArray("1").toJSONString());
        assertEquals("wang@example.com", draft.getString("dnEmail"));

        verify.findViewById(2).performClick();
        Activity job = Screens.next(verify);
        Screens.await(() -> ((GridView) job.findViewById(R.id.verify_job_school)).getAdapter().getCount() == 8);
        View work = ((ViewGroup) job.findViewById(R.id.verify_job_layout)).getChildAt(0);
        work.findViewById(R.id.verify_job_start_date).performClick();
        clickText(job, "确定");
        work.findViewById(R.id.verify_job_end_date).performClick();
        clickText(job, "至今");
        ((EditText) work.findViewById(R.id.verify_job_organiser)).setText("心语咨询中心");
        ((EditText) work.findViewById(R.id.verify_job_post)).setText("咨询师");
        pick(job, work.findViewById(R.id.upload_aptitude_btn));
        Screens.await(() -> work.findViewById(R.id.show_img).getTag() != null);
        ((EditText) job.findViewById(R.id.verify_job_count_single_hours)).setText("300");
        ((EditText) job.findViewById(R.id.verify_job_count_team_hours)).setText("120");
        job.findViewById(R.id.submit_btn).performClick();
        Screens.await(job::isFinishing);
        returnResult(verify, job);
        assertTrue(verify.menuItems.get(2).checked);

        pick(verify, verify.findViewById(R.id.upload_aptitude_btn));
        Screens.await(() -> state().getJSONObject("draft").getString("dnWriting") != null);
        verify.findViewById(R.id.verify_guider_submit).performClick();
        assertEquals(VerifyGuiderSubmitActivity.class, Screens.next(verify).getClass());
        JSONObject state = state();
        assertEquals("心语咨询中心", state.getJSONObject("record").getJSONArray("dnWorks").getJSONObject(0).getString("organiser"));
        assertEquals(1, state.getIntValue("dnSoulinfoStatus"));

        MyApplication.getInstance().clearUserData();
        assertEquals(VerifyGuiderSubmitActivity.class, Screens.next(Screens.logIn(true, PHONE, "123456")).getClass());
    }

    /** A basic-info section left incomplete, a custom tag the server refuses and a wrong e-mail address are caught. */
    @Test
    public void basicInfoChecks() throws Exception {
        VerifyGuiderActivity verify = (VerifyGuiderActivity) toVerify();
        verify.findViewById(1).performClick();
        Activity base = Screens.next(verify);
        base.findViewById(R.id.submit_btn).performClick();
        assertTrue(ShadowToast.showedToast("请选择资格证"));

        ((ViewGroup) base.findViewById(R.id.good_layout)).getChildAt(0).findViewById(R.id.lable1).performClick();
        base.findViewById(R.id.base_info_skill_detail_layout_default).performClick();
        VerifyActivity skills = (VerifyActivity) Screens.next(base);
        ViewGroup tags = skills.findViewById(R.id.verify_skill_flow);
        Screens.await(() -> tags.getChildCount() > 1);
        int shown = tags.getChildCount();
        addTag(tags, "一个超过十个字的自定义擅长标签");
        Screens.await(() -> ShadowToast.showedToast("标签不能超过10个字"));
        assertEquals(shown, tags.getChildCount());
        skills.onBackPressed();
        returnResult(base, skills);

        fillInBaseInfo(base, "wang@example");
        base.findViewById(R.id.submit_btn).performClick();
        assertTrue(ShadowToast.showedToast("请填写正确的邮箱"));
        assertTrue(!base.isFinishing());
        assertEquals(null, state().getJSONObject("draft").getString("dnEmail"));
    }

    /** The guider picks five listed skill tags and adds one of their own: six in all, so "+" shows the limit and opens no dialog. */
    @Test
    public void ownSkillTagCountsTowardTheLimit() throws Exception {
        VerifyGuiderActivity verify = (VerifyGuiderActivity) toVerify();
        verify.findViewById(1).performClick();
        Activity base = Screens.next(verify);
        ((ViewGroup) base.findViewById(R.id.good_layout)).getChildAt(0).findViewById(R.id.lable1).performClick();
        base.findViewById(R.id.base_info_skill_detail_layout_default).performClick();
        ViewGroup tags = Screens.next(base).findViewById(R.id.verify_skill_flow);
        Screens.await(() -> tags.getChildCount() > 5);
        for (int i = 0; i < 5; i++) tags.getChildAt(i).performClick();
        int shown = tags.getChildCount();
        addTag(tags, "亲密关系");
        Screens.await(() -> tags.getChildCount() == shown + 1);
        Dialog added = ShadowDialog.getLatestDialog();
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        assertTrue(ShadowToast.showedToast("最多添加 6 个擅长细分"));
        assertEquals(added, ShadowDialog.getLatestDialog());
    }

    /** The guider selects a skill tag, deselects it and selects it again: that tag is chosen and the area shows it. */
    @Test
    public void skillTagSelectedAgainAfterDeselecting() throws Exception {
        VerifyGuiderActivity verify = (VerifyGuiderActivity) toVerify();
        verify.findViewById(1).performClick();
        Activity base = Screens.next(verify);
        ((ViewGroup) base.findViewById(R.id.good_layout)).getChildAt(0).findViewById(R.id.lable1).performClick();
        base.findViewById(R.id.base_info_skill_detail_layout_default).performClick();
        VerifyActivity skills = (VerifyActivity) Screens.next(base);
        ViewGroup tags = skills.findViewById(R.id.verify_skill_flow);
        Screens.await(() -> tags.getChildCount() > 1);
        TextView tag = tags.getChildAt(0).findViewById(R.id.common_tag_text);
        String name = tag.getText().toString();
        for (int i = 0; i < 3; i++) tags.getChildAt(0).performClick();
        assertTrue(tag.isSelected());
        skills.findViewById(R.id.add_btn).performClick();
        returnResult(base, skills);
        assertEquals(name, ((TextView) base.findViewById(R.id.mince_layout).findViewById(R.id.lable1)).getText().toString());
    }

    /** The education section's date picker reaches this month. */
    @Test
    public void educationDatePickerReachesThisMonth() throws Exception {
        VerifyGuiderActivity verify = (VerifyGuiderActivity) toVerify();
        verify.findViewById(3).performClick();
        Activity education = Screens.next(verify);
        TextView start = ((ViewGroup) education.findViewById(R.id.verify_edu_layout)).getChildAt(0).findViewById(R.id.verify_edu_start_date);
        start.performClick();
        clickText(education, "确定");
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", start.getText().toString());

        // the start moved a year back while no end is set is taken
        start.performClick();
        WheelView years = (WheelView) field(field(field(education, "pvTimerOptions"), "wheelOptions"), "mWheel1");
        years.setCurrentItem(years.getCurrentItem() - 1);
        clickText(education, "确定");
        assertEquals((now.get(Calendar.YEAR) - 1) + "年" + (now.get(Calendar.MONTH) + 1) + "月", start.getText().toString());
    }

    /** Fills in the basic-info section: qualification and its photo, the first area with a listed tag and one of the guider's own, work phone and e-mail. */
    private static void fillInBaseInfo(Activity base, String email) throws Exception {
        base.findViewById(R.id.aptitude_btn).performClick();
        clickText(base, "确定");
        pick(base, base.findViewById(R.id.upload_aptitude_btn));
        Screens.await(() -> !"".equals(base.findViewById(R.id.show_img).getTag()));
        View area = ((ViewGroup) base.findViewById(R.id.good_layout)).getChildAt(0).findViewById(R.id.lable1);
        if (base.findViewById(R.id.base_info_skill_detail_layout_default) == null) area.performClick();
        base.findViewById(R.id.base_info_skill_detail_layout_default).performClick();
        VerifyActivity skills = (VerifyActivity) Screens.next(base);
        ViewGroup tags = skills.findViewById(R.id.verify_skill_flow);
        Screens.await(() -> tags.getChildCount() > 1);
        int shown = tags.getChildCount();
        tags.getChildAt(0).performClick();
        addTag(tags, "社交焦虑");
        Screens.await(() -> tags.getChildCount() == shown + 1);
        skills.findViewById(R.id.add_btn).performClick();
        returnResult(base, skills);
        edit(base, R.id.guider_home_layout_phone, PHONE);
        edit(base, R.id.guider_home_layout_email, email);
    }

    /** Presses the last tag, "+", and enters a tag of the guider's own. */
    private static void addTag(ViewGroup tags, String name) {
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.prescribe_edittext)).setText(name);
        dialog.findViewById(R.id.m_to_d_layout_view_sure).performClick();
    }

    private static void realNameSection(VerifyGuiderActivity verify) throws Exception {
        verify.findViewById(0).performClick();
        VerifyGuiderVerifiedActivity section = (VerifyGuiderVerifiedActivity) Screens.next(verify);
        VerifyGuiderVerifiedModel model = (VerifyGuiderVerifiedModel) field(section, "model");
        ((EditText) section.findViewById(R.id.verify_guider_name)).setText("王晓");
        ((EditText) section.findViewById(R.id.verify_guider_idcard)).setText("11010519491231002X");
        pick(section, section.findViewById(R.id.verify_guider_idcard_z));
        Screens.await(() -> model.IDZUrl != null);
        pick(section, section.findViewById(R.id.verify_guider_idcard_f));
        Screens.await(() -> model.IDFUrl != null);
        pick(section, section.findViewById(R.id.verify_guider_photo));
        Intent crop = started(section, "com.android.camera.action.CROP");
        Files.write(ImageFactory.cacheFile.toPath(), "cropped".getBytes("UTF-8"));
        shadowOf(section).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Screens.await(() -> model.avatarUrl != null);
        section.findViewById(R.id.verify_guider_idcard_submit).performClick();
        Screens.await(section::isFinishing);
        returnResult(verify, section);
    }

    /** Opens the one-field editor from the row, types the value and saves it back. */
    private static void edit(Activity activity, int row, String value) {
        activity.findViewById(row).performClick();
        Activity editor = Screens.next(activity);
        ((EditText) editor.findViewById(R.id.guider_zone_second_content)).setText(value);
        editor.findViewById(R.id.activity_save).performClick();
        returnResult(activity, editor);
    }

    /** Presses the button with this text in the picker showing over the screen, and lets the picker slide away. */
    static void clickText(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        find(activity.findViewById(android.R.id.content), text, found);
        found.get(found.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void find(View v, String text, List<View> out) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    static Activity toVerify() {
        prepareGallery();
        MyApplication.getInstance().clearUserData();
        return Screens.next(Screens.logIn(true, PHONE, "123456"));
    }

    /** Grants the camera and storage and installs a gallery and a crop screen that the test answers for. */
    public static void prepareGallery() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (Intent i : new Intent[]{new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                new Intent("com.android.camera.action.CROP")}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "gallery";
            info.activityInfo.name = "gallery.Pick";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, info);
        }
    }

    /** Taps the view and answers the picker it opens with a new photo, as the gallery would. */
    public static void pick(Activity activity, View view) throws Exception {
        view.performClick();
        Intent request = started(activity, Intent.ACTION_PICK);
        File photo = new File(activity.getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
        Files.write(photo.toPath(), ("photo " + System.nanoTime()).getBytes("UTF-8"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The next intent with this action started for a result, passing over those started for results before. */
    public static Intent started(Activity activity, String action) {
        Intent[] found = new Intent[1];
        Screens.await(() -> {
            for (Object r; found[0] == null && (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                Intent i = ((org.robolectric.shadows.ShadowActivity.IntentForResult) r).intent;
                if (action.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the picker is answered here, not started as a screen
        }
        return found[0];
    }

    /** Hands the finished screen's result back to the screen that opened it, which comes to the front again. */
    public static void returnResult(Activity opener, Activity section) {
        shadowOf(opener).receiveResult(section.getIntent(), shadowOf(section).getResultCode(), shadowOf(section).getResultIntent());
        new Instrumentation().callActivityOnResume(opener);
    }

    /** A field the screens keep out of reach (declared in a base class of another package). */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object staticField(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static JSONObject state() {
        return JSON.parseObject(Verification.state(AppRunner.SERVER, AppConfig.userBean.dnUserId));
    }
}
