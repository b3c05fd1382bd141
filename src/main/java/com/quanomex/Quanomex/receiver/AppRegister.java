/*
 * Logs this app's package name and the received intent's data string for every broadcast it gets,
 * and takes no other action.
 */
package com.quanomex.Quanomex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AppRegister", context.getPackageName() + "  " + intent.getDataString());
    }
}
