// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface). The push service is not
// reachable here: nothing registers, and alias/tag requests answer RESULT_NOT_AVAILABLE on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    /** Result code of every alias/tag request: the push service is not available. */
    public static final int RESULT_NOT_AVAILABLE = 6002;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        answer(callback, alias, null);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        answer(callback, null, tags);
    }

    private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(RESULT_NOT_AVAILABLE, alias, tags);
            }
        });
    }
}
