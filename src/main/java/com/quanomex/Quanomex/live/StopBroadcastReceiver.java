package com.quanomex.Quanomex.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops playback through PlayVideoActivity when the com.quanomex.stopplay action arrives; any other
 * action is ignored.
 */
public class StopBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.quanomex.stopplay")) {
            PlayVideoActivity.stopPlay();
        }
    }
}
