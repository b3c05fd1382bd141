package com.quanomex.Quanomex.views.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.views.floatwindow.view.FloatWindowSmallView;

/**
 * Shows at most one small floating window above other apps, through the application's
 * WindowManager. The window showing the rocket tip layout (float_rocket_tip) counts as the
 * "rocket" window. All methods run on the main thread.
 */
public class MyWindowManager {

    private static final String TAG = "MyWindowManager";

    private static FloatWindowSmallView smallWindow;
    private static WindowManager mWindowManager;
    private static boolean isRocket;

    private MyWindowManager() {
    }

    /**
     * Creates the small window with the given layout, replacing any window already shown, places
     * it at the right edge halfway down the screen and fills its content once.
     */
    @SuppressWarnings("deprecation")
    public static void createSmallWindow(Context context, int layoutRes, FloatWindowSmallView.SmallWindowEvent event) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (smallWindow != null) {
            removeSmallWindow(app);
        }
        WindowManager windowManager = getWindowManager(app);
        FloatWindowSmallView view = new FloatWindowSmallView(app, layoutRes, event);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        params.x = Math.max(0, dm.widthPixels - view.getMeasuredWidth());
        params.y = dm.heightPixels / 2;
        view.setParams(params);
        try {
            windowManager.addView(view, params);
        } catch (RuntimeException e) {
            // no permission to draw over other apps
            Log.w(TAG, "cannot show the floating window", e);
            return;
        }
        smallWindow = view;
        isRocket = layoutRes == R.layout.float_rocket_tip;
        smallWindow.update();
    }

    /** Removes the small window if one is shown. */
    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            try {
                getWindowManager(context).removeView(smallWindow);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "floating window was not attached", e);
            }
            smallWindow = null;
        }
        isRocket = false;
    }

    /** Asks the shown window to refresh its content. */
    public static void updateSmallWindow(Context context) {
        if (smallWindow != null) {
            smallWindow.update();
        }
    }

    public static boolean isWindowShowing() {
        return smallWindow != null;
    }

    /** Whether the shown window is the rocket tip. */
    public static boolean isIsRocket() {
        return smallWindow != null && isRocket;
    }

    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mWindowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
