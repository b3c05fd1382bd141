package com.quanomex.Quanomex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.web.WebActivity;
import com.quanomex.Quanomex.web.WebX5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The drawer's items besides the account and money ones. */
@RunWith(AppRunner.class)
public class DrawerItemsTest {

    @Test
    public void drawerClearsTheCacheAndOpensItsPages() throws Exception {
        Activity main = Screens.next(Screens.logIn(true, "13900000001", "123456"));
        File cached = new File(MyApplication.BASE_CACHE_DIR + "audio/1_3.amr");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        main.findViewById(R.id.mine_setting).performClick();
        main.findViewById(R.id.mine_clean).performClick();
        assertFalse(cached.exists());
        assertTrue(new File(MyApplication.BASE_CACHE_DIR + "audio/").isDirectory());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清除"));

        main.findViewById(R.id.mine_about).performClick();
        assertEquals("http://mp.weixin.qq.com/s/JvF7fzIh3r7DK5GJ_7rp_g", started(WebActivity.class).getStringExtra("url"));
        main.findViewById(R.id.mine_training).performClick();
        assertEquals("http://www.training.example:8080/peixun/index.html", started(WebActivity.class).getStringExtra("url"));
        main.findViewById(R.id.mine_help).performClick();
        started(HelpActivity.class);

        // My class opens the server's page.
        main.findViewById(R.id.mine_class).performClick();
        Activity myClass = Robolectric.buildActivity(WebX5Activity.class, started(WebX5Activity.class)).setup().get();
        assertFalse(myClass.isFinishing());
        String url = shadowOf((WebView) myClass.findViewById(R.id.scr_web_x5_view)).getLastLoadedUrl();
        assertEquals(Services.SERVER_URL_MY_CLASS, url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        main.findViewById(R.id.mine_shop).performClick();
        assertTrue(ShadowToast.showedToast("敬请期待"));
    }

    private static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
