package com.quanomex.Quanomex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardeno.ui.PopupView;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.quanomex.Quanomex.verify.VerifyGuiderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.Verification;

@RunWith(AppRunner.class)
public class GuiderZoneTest {

    /** The verified guider, whose zone this is. */
    private static final String PHONE = "13900000001";

    /** Takes the zone and the "daka" application off the server again for the other tests. */
    @After
    public void forgetTheZone() throws Exception {
        Map<?, ?> installed = (Map<?, ?>) VerifyGuiderTest.staticField(Verification.class, "INSTALLED");
        Object u = AppRunner.SERVER.store().userByTele(PHONE);
        ((Map<?, ?>) VerifyGuiderTest.field(installed.get(AppRunner.SERVER), "records")).remove(u.getClass().getField("id").getInt(u));
    }

    /**
     * From the drawer the guider sets the background and life photos, a one-line intro, a listening price and a
     * description, saves the zone without open times, then applies for "daka" on the saved zone.
     */
    @Test
    public void guiderEditsTheZoneAndAppliesForDaka() throws Exception {
        Activity main = toMain();
        Activity zone = toZone(main);
        photo(zone, R.id.guider_home_bg);
        Screens.await(() -> !reqZone(zone).dnRealHeadImg.isEmpty());
        photo(zone, R.id.guider_home_layout_life);
        Screens.await(() -> !reqZone(zone).dnLifePhoto.isEmpty());

        zone.findViewById(R.id.guider_home_layout_word).performClick();
        PopupView word = (PopupView) VerifyGuiderTest.field(zone, "oneWordView");
        ((View) VerifyGuiderTest.field(word, "mWordShowText")).performClick();
        ((EditText) VerifyGuiderTest.field(word, "mWordTxt")).setText("倾听你的每一种情绪");
        ((View) VerifyGuiderTest.field(word, "mBtnOk")).performClick();

        zone.findViewById(R.id.guider_home_layout_services).performClick();
        choosePrice(zone, "mGridView1", 2);
        ((View) VerifyGuiderTest.field(VerifyGuiderTest.field(zone, "serviceView"), "mBtnOk")).performClick();
        assertEquals("20", ((TextView) zone.findViewById(R.id.guider_home_layout_services_detail_price)).getText().toString());

        zone.findViewById(R.id.guider_home_layout_desc).performClick();
        Activity desc = Screens.next(zone);
        ((EditText) desc.findViewById(R.id.describe_edit)).setText("十年婚恋咨询经验");
        desc.findViewById(R.id.activity_save).performClick();
        VerifyGuiderTest.returnResult(zone, desc);

        zone.findViewById(R.id.guider_zone_save).performClick();
        Screens.await(() -> ShadowToast.showedToast("保存成功"));
        assertTrue(zone.isFinishing());
        JSONObject record = record();
        assertEquals("倾听你的每一种情绪", record.getString("dnIntroSentence"));
        assertEquals(0, record.getIntValue("dnIntroPointer"));
        assertEquals(20, record.getJSONObject("dnServiceList").getJSONObject("qt").getIntValue("dnPrice"));
        assertEquals("十年婚恋咨询经验", record.getString("dnPersonalIntroduction"));

        Activity again = toZone(main);
        assertEquals("十年婚恋咨询经验", ((TextView) again.findViewById(R.id.guider_home_text_desc)).getText().toString());
        again.findViewById(R.id.guider_home_btn_daka).performClick();
        Screens.await(() -> ShadowToast.showedToast("申请已提交"));
        assertEquals("申请中", ((TextView) again.findViewById(R.id.guider_home_btn_daka)).getText().toString());
        assertEquals(1, record().getIntValue("dnApplyDakaStatus"));
        again.findViewById(R.id.guider_home_btn_daka).performClick();
        assertTrue(ShadowToast.showedToast("无需重复申请"));
    }

    /**
     * An incomplete zone is not saved, face-to-face consulting needs an address, and a second "daka" application from
     * a zone loaded before the first one is refused by the server.
     */
    @Test
    public void zoneChecksAndSecondDakaApplication() throws Exception {
        Activity main = toMain();
        Activity zone = toZone(main);
        zone.findViewById(R.id.guider_zone_save).performClick();
        assertTrue(ShadowToast.showedToast("请设置背景图片"));

        zone.findViewById(R.id.guider_home_layout_services).performClick();
        choosePrice(zone, "mGridView3", 1);
        ((View) VerifyGuiderTest.field(VerifyGuiderTest.field(zone, "serviceView"), "mBtnOk")).performClick();
        assertTrue(ShadowToast.showedToast("您已开放面对面咨询，但是未设置服务地址"));

        Activity first = toZone(main);
        Activity second = toZone(main);
        first.findViewById(R.id.guider_home_btn_daka).performClick();
        Screens.await(() -> ShadowToast.showedToast("申请已提交"));
        TextView daka = second.findViewById(R.id.guider_home_btn_daka);
        daka.performClick();
        Screens.await(daka::isEnabled);
        assertEquals("申请", daka.getText().toString());
        assertEquals(1, record().getIntValue("dnApplyDakaStatus"));
    }

    /** Asked for the camera from the life photo, the grant opens the gallery for the life photo, not the background. */
    @Test
    public void lifePhotoPickedOnceTheCameraIsGranted() throws Exception {
        Activity zone = toZone(toMain());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        zone.findViewById(R.id.guider_home_layout_life).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        zone.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = VerifyGuiderTest.started(zone, Intent.ACTION_PICK);
        File picked = new File(zone.getCacheDir(), "life.jpg");
        Files.write(picked.toPath(), "life".getBytes("UTF-8"));
        shadowOf(zone).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = VerifyGuiderTest.started(zone, "com.android.camera.action.CROP");
        Files.write(ImageFactory.cacheFile.toPath(), "cropped".getBytes("UTF-8"));
        shadowOf(zone).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Screens.await(() -> !reqZone(zone).dnLifePhoto.isEmpty());
        assertTrue(reqZone(zone).dnRealHeadImg.isEmpty());
    }

    /** Logs the guider in to the main screen. */
    private static Activity toMain() {
        VerifyGuiderTest.prepareGallery();
        MyApplication.getInstance().clearUserData();
        return Screens.next(Screens.logIn(true, PHONE, "123456"));
    }

    /** Opens the zone from the drawer, once its details and prices have loaded. */
    private static Activity toZone(Activity main) {
        main.findViewById(R.id.mine_home).performClick();
        Activity zone = Screens.next(main);
        Screens.await(() -> {
            try {
                return reqZone(zone).completed() && ((int) VerifyGuiderTest.field(zone, "serviceViewDataStatus")) > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return zone;
    }

    /** Picks a photo for the view and answers the crop the screen asks for. */
    private static void photo(Activity zone, int view) throws Exception {
        VerifyGuiderTest.pick(zone, zone.findViewById(view));
        Intent crop = VerifyGuiderTest.started(zone, "com.android.camera.action.CROP");
        Files.write(ImageFactory.cacheFile.toPath(), "cropped".getBytes("UTF-8"));
        shadowOf(zone).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Taps the price at this position in one of the price popup's grids. */
    private static void choosePrice(Activity zone, String grid, int position) throws Exception {
        GridView g = (GridView) VerifyGuiderTest.field(VerifyGuiderTest.field(zone, "serviceView"), grid);
        g.getAdapter().getView(position, null, g).findViewById(R.id.service_price_tag).performClick();
    }

    private static ReqSubZone reqZone(Activity zone) {
        try {
            return (ReqSubZone) VerifyGuiderTest.field(zone, "reqZone");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject record() {
        return JSON.parseObject(Verification.state(AppRunner.SERVER, AppConfig.userBean.dnUserId)).getJSONObject("record");
    }
}
