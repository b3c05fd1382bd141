// Stand-in for the Tencent Bugly upgrade/hotfix module (com.tencent.bugly.beta.Beta): its settings. No
// upgrade or patch is ever fetched here.
package com.tencent.bugly.beta;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean autoInit = true;
    public static boolean enableHotfix = true;
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();
}
