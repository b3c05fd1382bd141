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
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.utils.ImageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Verification;

@RunWith(AppRunner.class)
public class VerifyGuiderTest {

    /** The unverified guider fills in the real-name section with its photos; the other required sections are still missing. */
    @Test
    public void guiderFillsInTheRealNameSection() throws Exception {
        VerifyGuiderActivity verify = (VerifyGuiderActivity) toVerify();
        verify.findViewById(0).performClick();
        VerifyGuiderVerifiedActivity section = (VerifyGuiderVerifiedActivity) Screens.next(verify);
        VerifyGuiderVerifiedModel model = (VerifyGuiderVerifiedModel) field(section, "model");
        ((EditText) section.findViewById(R.id.verify_guider_name)).setText("王晓");
        ((EditText) section.findViewById(R.id.verify_guider_idcard)).setText("11010519491231002X");
        pick(section, R.id.verify_guider_idcard_z);
        Screens.await(() -> model.IDZUrl != null);
        pick(section, R.id.verify_guider_idcard_f);
        Screens.await(() -> model.IDFUrl != null);
        pick(section, R.id.verify_guider_photo);
        Intent crop = started(section, "com.android.camera.action.CROP");
        Files.write(ImageFactory.cacheFile.toPath(), "cropped".getBytes("UTF-8"));
        shadowOf(section).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Screens.await(() -> model.avatarUrl != null);
        section.findViewById(R.id.verify_guider_idcard_submit).performClick();
        Screens.await(section::isFinishing);
        returnResult(verify, section);

        JSONObject draft = state().getJSONObject("draft");
        assertEquals("王晓", draft.getString("dnRealName"));
        assertEquals(model.IDZUrl, draft.getString("dnIDCardSide1Url"));
        assertTrue(verify.menuItems.get(0).checked);
        verify.findViewById(R.id.verify_guider_submit).performClick();
        assertTrue(ShadowToast.showedToast("信息填写不完整"));
    }

    static Activity toVerify() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (Intent i : new Intent[]{new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                new Intent("com.android.camera.action.CROP")}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "gallery";
            info.activityInfo.name = "gallery.Pick";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, info);
        }
        MyApplication.getInstance().clearUserData();
        return Screens.next(Screens.logIn(true, "13900000002", "123456"));
    }

    /** Taps the view and answers the picker it opens with a new photo, as the gallery would. */
    static void pick(Activity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        Intent request = started(activity, Intent.ACTION_PICK);
        File photo = new File(activity.getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
        Files.write(photo.toPath(), ("photo " + System.nanoTime()).getBytes("UTF-8"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The next intent with this action started for a result, passing over those started for results before. */
    static Intent started(Activity activity, String action) {
        Intent[] found = new Intent[1];
        Screens.await(() -> {
            for (Object r; found[0] == null && (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                Intent i = ((org.robolectric.shadows.ShadowActivity.IntentForResult) r).intent;
                if (action.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Hands the finished section's result back to the screen that opened it. */
    static void returnResult(Activity opener, Activity section) {
        shadowOf(opener).receiveResult(section.getIntent(), shadowOf(section).getResultCode(), shadowOf(section).getResultIntent());
    }

    /** A field the screens keep out of reach (declared in a base class of another package). */
    static Object field(Object o, String name) throws Exception {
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

    static JSONObject state() {
        return JSON.parseObject(Verification.state(AppRunner.SERVER, AppConfig.userBean.dnUserId));
    }
}
