/*
 * Creates one shared instance on first request; it plays the device's default notification sound
 * once through a Ringtone that is not kept, so this class cannot stop it.
 */
package com.gardeno.sound;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class PlaySound {

    private static PlaySound instance;


    public static PlaySound getInstance(){
        if(instance == null){
            instance = new PlaySound();
        }
        return instance;
    }

    public void playDefaultNotification(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();
    }
}
