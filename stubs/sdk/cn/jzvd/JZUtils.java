// Stand-in for JiaoZiVideoPlayer 6.x cn.jzvd.JZUtils: time formatting.
package cn.jzvd;

import java.util.Locale;

public class JZUtils {
    /** "mm:ss", or "h:mm:ss" from one hour on; "00:00" for non-positive or 24 h and more. */
    public static String stringForTime(long timeMs) {
        if (timeMs <= 0 || timeMs >= 24L * 60 * 60 * 1000) {
            return "00:00";
        }
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
