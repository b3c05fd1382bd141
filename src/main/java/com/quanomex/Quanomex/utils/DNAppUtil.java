package com.quanomex.Quanomex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * App-wide helpers: dp conversion, debug flag, foreground check.
 */
public class DNAppUtil {

    private static boolean sDebug = false;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** Reads whether the installed apk is debuggable; isDebugModel answers from it. */
    public static void initApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            sDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            sDebug = false;
        }
    }

    public static boolean isDebugModel() {
        return sDebug;
    }

    /** True when this app's process is the one in the foreground. */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(pkg)) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
