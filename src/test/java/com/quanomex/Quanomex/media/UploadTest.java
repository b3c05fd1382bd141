package com.quanomex.Quanomex.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardeno.QiNiuUtils;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.bean.ReqQiniuToken;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppRunner.class)
public class UploadTest {

    /**
     * A photo and a video go up as the app sends them (token, then upload; the video above the SDK's threshold, so in
     * chunks) and come back from the addresses handed to the app.
     */
    @Test
    public void uploadedFilesAreServedAtTheirAddresses() throws Exception {
        Screens.next(Screens.logIn(false, "13800000001", "123456"));
        byte[] video = new byte[600 * 1024];
        new Random().nextBytes(video);
        for (byte[] data : new byte[][]{"not really a jpeg".getBytes("UTF-8"), video}) {
            File file = new File(MyApplication.getInstance().getCacheDir(), System.nanoTime() + (data == video ? ".mp4" : ".jpg"));
            Files.write(file.toPath(), data);

            AtomicReference<String> url = new AtomicReference<>();
            QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(data == video ? 1 : 0, file.getPath()), new QiNiuUtils.OnTokenHandler() {
                @Override
                public void onResult(String token, QiNiuUtils qiNiuUtils) {
                    qiNiuUtils.upload(new Upload(url));
                }

                @Override
                public void onTokenError() {
                    url.set("token error");
                }
            });
            Screens.await(() -> url.get() != null);

            assertEquals(System.getProperty("quanomex.host") + file.getName(), url.get());
            HttpURLConnection get = (HttpURLConnection) new URL(url.get()).openConnection();
            assertEquals(200, get.getResponseCode());
            assertArrayEquals(data, read(get.getInputStream()));
        }
    }

    /** The server refuses an upload token it didn't sign, and a token request from a login that is no longer current. */
    @Test
    public void forgedUploadTokenAndStaleLoginAreRefused() throws Exception {
        Screens.next(Screens.logIn(false, "13800000001", "123456"));
        File file = new File(MyApplication.getInstance().getCacheDir(), "voice_" + System.nanoTime() + ".amr");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        AtomicReference<String> token = new AtomicReference<>();
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, file.getPath()), new Token(token));
        Screens.await(() -> token.get() != null);
        String[] parts = token.get().split(":");
        AtomicReference<String> url = new AtomicReference<>();
        assertEquals(QiNiuUtils.OK, QiNiuUtils.getInstance().upload(file, parts[0] + ":" + parts[1].replace(parts[1].charAt(0), parts[1].charAt(0) == 'A' ? 'B' : 'A') + ":" + parts[2], new Upload(url)));
        Screens.await(() -> url.get() != null);
        assertEquals("error", url.get());
        assertEquals(404, ((HttpURLConnection) new URL(System.getProperty("quanomex.host") + file.getName()).openConnection()).getResponseCode());

        AppConfig.userBean.dnToken = "stale";
        token.set(null);
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, file.getPath()), new Token(token));
        Screens.await(() -> token.get() != null);
        assertEquals("token error", token.get());
    }

    private static class Token implements QiNiuUtils.OnTokenHandler {
        private final AtomicReference<String> out;

        Token(AtomicReference<String> out) {
            this.out = out;
        }

        @Override
        public void onResult(String rToken, QiNiuUtils qiNiuUtils) {
            out.set(rToken);
        }

        @Override
        public void onTokenError() {
            out.set("token error");
        }
    }

    private static class Upload implements QiNiuUtils.OnUploadHandler {
        private final AtomicReference<String> out;

        Upload(AtomicReference<String> out) {
            this.out = out;
        }

        @Override
        public void onResult(boolean isOk, String remoteUrl, int requestCode, QiNiuUtils manager) {
            assertTrue(isOk);
            out.set(remoteUrl);
        }

        @Override
        public void onError(int requestCode) {
            out.set("error");
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
