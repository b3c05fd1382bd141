/*
 * Serves as the base for the video screens. On create it records itself as the application's
 * current activity, and it calls initUIandEvent only after the first layout pass. Half a second
 * after onPostCreate it starts a permission chain: audio, then camera, then storage, one at a
 * time. Each grant moves the chain on through onRequestPermissionsResult, and any denial finishes
 * the screen. Once the camera permission is held, the application's worker video thread is
 * initialized. The accessors at the end reach the RTC engine, config and event handler through
 * that worker thread.
 */
package com.quanomex.Quanomex.live;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.agora.model.Constant;
import com.quanomex.Quanomex.agora.model.EngineConfig;
import com.quanomex.Quanomex.agora.model.MyVideoEngineEventHandler;
import com.quanomex.Quanomex.agora.model.WorkerVideoThread;

import io.agora.rtc.RtcEngine;

public abstract class BaseVideoActivity extends AppCompatActivity {

    /**
     * Called once, from the first global layout callback, so views already have their sizes.
     */
    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static field, so each newly created video screen overwrites the previous one.
        MyApplication.currentActivity=this;
        // 首次布局完成后初始化界面
        final View layout = findViewById(android.R.id.content);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before initUIandEvent runs, so later layout passes do
                // not run it again. Below API 16 only the older remove method is available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                BaseVideoActivity.this.initUIandEvent();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This Handler is made on the main thread, so the check runs there after 500 ms. The
        // isFinishing test stops a screen that closed during the delay from prompting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseVideoActivity.this.isFinishing()) {
                    return;
                }
                // The result is ignored; if a request was raised, the chain continues in
                // onRequestPermissionsResult.
                checkSelfPermissions();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                }
            }
        }, 500);
    }

    private boolean checkSelfPermissions() {
        // && stops at the first missing permission, so only one request is raised at a time.
        // Example: with audio granted and camera missing, camera is requested, and storage is not
        // checked until the camera result arrives.
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) &&
                checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA) &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the keyboard for the view's window and also drops the view's focus;
     * closeIMEWithoutFocus keeps the focus.
     */
    public final void closeIME(View v) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘

        v.clearFocus();
    }

    public final void closeIMEWithoutFocus(View v) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
    }

    public void openIME(final EditText v) {
        // The keyboard is shown only if the view actually took focus. The show is posted to the
        // main looper so it runs after the current message.
        v.requestFocus();
        if (v.hasFocus()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(v, InputMethodManager.SHOW_FORCED); // 显示键盘
                }
            });
        }
    }

    /**
     * Distinct codes let onRequestPermissionsResult tell which step of the chain is answering.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 2;
    private static final int PERMISSION_REQ_ID_CAMERA = 3;
    private static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 4;

    /**
     * Returns true only when the permission is already held. Otherwise it starts a system request
     * and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }

        // Each call that finds the camera permission already held initializes the worker video
        // thread, so it can run more than once.
        if(Manifest.permission.CAMERA.equals(permission)){
            ((MyApplication)getApplication()).initWorkerVideoThread();
        }

        return true;
    }

    /**
     * Goes through runOnUiThread so that engine or worker threads can call it.
     */
    public final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                // Empty grantResults, as from an interrupted request, counts as a denial and
                // finishes the screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera is checked next. If it is already held, this also initializes the
                    // worker thread and then goes straight on to storage.
                    if (checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA)) {
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    finish();
                }
                break;
            }
            case PERMISSION_REQ_ID_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A camera grant from the dialog does not go through the camera branch of
                    // checkSelfPermission again, so the worker thread is initialized here.
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE);
                    ((MyApplication)getApplication()).initWorkerVideoThread();
                } else {
                    finish();
                }
                break;
            }
            case PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                }
                break;
            }
        }
    }

    protected void initVersionInfo() {
        String contentInfo = "V " + "V1.7.3" + "(Build: " + 28 + ", today, SDK: " + Constant.MEDIA_SDK_VERSION + ")";
    }


    /**
     * All four accessors go through the application's worker video thread.
     */
    protected RtcEngine rtcEngine() {
        return ((MyApplication)getApplication()).getWorkerVideoThread().getRtcEngine();
    }

    protected final WorkerVideoThread worker() {
        return ((MyApplication)getApplication()).getWorkerVideoThread();
    }

    protected final EngineConfig config() {
        return ((MyApplication)getApplication()).getWorkerVideoThread().getEngineConfig();
    }

    protected final MyVideoEngineEventHandler event() {
        return ((MyApplication)getApplication()).getWorkerVideoThread().eventHandler();
    }
}
