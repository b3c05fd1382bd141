// Stand-in for the Tencent Bugly/Tinker hotfix manager (com.tencent.bugly.beta.tinker.TinkerManager).
// There is no Tinker here; getApplication answers the running Application.
package com.tencent.bugly.beta.tinker;

import android.app.ActivityThread;
import android.app.Application;

public class TinkerManager {
    public static Application getApplication() {
        return ActivityThread.currentApplication();
    }
}
