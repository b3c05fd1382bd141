// Stand-in for OkGo 2.x (com.lzy.okgo.OkGo, not served by any registry): a small front over
// okhttp3 3.12 that holds the shared client settings and hands out GET and POST requests. Callbacks
// are delivered on the Android main thread.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {
    public static final long DEFAULT_MILLISECONDS = 60000;

    private static Application context;
    private static OkGo instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
    private OkHttpClient client;
    private boolean debugging;

    private OkGo() {
    }

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Logs each request line and its response code (and failures, if isLogException) to tag. */
    public synchronized OkGo debug(String tag, final Level level, final boolean isLogException) {
        if (!debugging) {
            debugging = true;
            final Logger logger = Logger.getLogger(tag);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    long start = System.nanoTime();
                    logger.log(level, "--> " + request.method() + " " + request.url());
                    try {
                        Response response = chain.proceed(request);
                        logger.log(level, "<-- " + response.code() + " " + request.url() + " ("
                                + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)");
                        return response;
                    } catch (IOException e) {
                        if (isLogException) {
                            logger.log(level, "<-- FAILED " + request.url(), e);
                        }
                        throw e;
                    }
                }
            });
            client = null;
        }
        return this;
    }

    public synchronized OkGo setConnectTimeout(long connectTimeout) {
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setReadTimeOut(long readTimeOut) {
        builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long writeTimeout) {
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /**
     * Trusts only the given X.509 certificates for HTTPS. With none given, the platform's trust
     * store stays in use (this stand-in never turns certificate checks off).
     */
    public synchronized OkGo setCertificates(InputStream... certificates) {
        if (certificates == null || certificates.length == 0) {
            return this;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < certificates.length; i++) {
                try (InputStream in = certificates[i]) {
                    keyStore.setCertificateEntry("ca" + i, factory.generateCertificate(in));
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(ssl.getSocketFactory(), trustManager);
            client = null;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalArgumentException("bad certificates", e);
        }
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }
}
