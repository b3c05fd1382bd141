// Stand-in for the Tencent Bugly SDK entry point (com.tencent.bugly.Bugly). Crash reports and upgrade
// checks would go to Bugly's servers, which are not reached here, so init starts nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
