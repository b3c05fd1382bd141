package com.quanomex.Quanomex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quanomex.Quanomex.MyApplication;

/**
 * One status-bar notification (by id). Posted notifications are kept in MyApplication.notifyCache
 * so MyApplication.cleanNotify can clear them all.
 */
public class DNNotiFyUtil {
    private static final String CHANNEL_ID = "quanomex_message";

    private final Context mContext;
    private final int notifyId;
    private final NotificationManager nm;

    public DNNotiFyUtil(Context context, int notifyId) {
        this.mContext = context.getApplicationContext();
        this.notifyId = notifyId;
        this.nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A single-line notification that opens pendingIntent and cancels itself when tapped; sound,
     * vibrate and lights switch on the matching default alerts.
     */
    public void notify_normal_singline(PendingIntent pendingIntent, int smallIcon, String ticker, String title,
                                       String content, boolean sound, boolean vibrate, boolean lights) {
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int defaults = 0;
        if (sound) defaults |= Notification.DEFAULT_SOUND;
        if (vibrate) defaults |= Notification.DEFAULT_VIBRATE;
        if (lights) defaults |= Notification.DEFAULT_LIGHTS;
        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .build();
        nm.notify(notifyId, notification);
        if (!MyApplication.notifyCache.contains(this)) {
            MyApplication.notifyCache.add(this);
        }
    }

    /** Removes this notification from the status bar. */
    public void clear() {
        if (nm != null) {
            nm.cancel(notifyId);
        }
    }
}
