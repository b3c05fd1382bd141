/*
 * Reacts to connectivity-change broadcasts. On connect it broadcasts the logged-in user. On loss
 * it shows a warning and, if a first-line media session exists, ends the call or matching through
 * broadcasts and resets static application state.
 */
package com.quanomex.Quanomex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.online.MatchingActivity;
import com.quanomex.Quanomex.utils.NetWorkUtils;

public class NetWorkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        /* 检测网络状态 */
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (!NetWorkUtils.isNetworkConnected(context)) {
                // 没有网络时提示
                Toast.makeText(context, "网络连接不可用，请检查网络连接后重试", Toast.LENGTH_SHORT).show();
                // 如果正在语音，强制断开语音
                if (MyApplication.sMediaObject.firstLine != null) {
                    // When not matching, a positive channelId means a call is up and gets hung up;
                    // otherwise the pending call is cancelled. While matching, the matching is
                    // hung up with a flag marking this side as the one ending it.
                    if (!MyApplication.sMediaObject.firstLine.isMatching) {
                        if (MyApplication.channelId > 0) {
                            Intent localIntent = new Intent("com.quanomex.on_hang_up");
                            context.sendBroadcast(localIntent);
                        } else {
                            Intent localIntent = new Intent("com.quanomex.on_cancel");
                            context.sendBroadcast(localIntent);
                        }
                    } else {
                        // 匹配中，由我方挂断匹配
                        Intent localIntent = new Intent("com.quanomex.voice.matching_hang_up");
                        localIntent.putExtra("intent_is_me_hangup_matching", true);
                        context.sendBroadcast(localIntent);
                    }
                    // Cleared only after the broadcasts, so the choice above still sees the old
                    // channel id; the voice activity and any matching screen are then closed.
                    MyApplication.channelId = 0L;
                    if (MyApplication.chatVoiceActivity != null) {
                        MyApplication.chatVoiceActivity.closeActivity();
                        MyApplication.chatVoiceActivity = null;
                    }
                    if (MyApplication.currentActivity instanceof MatchingActivity) {
                        MyApplication.currentActivity.finish();
                    }
                }
            } else {
                // 有网络时发送广播，带上当前登录用户
                Intent i = new Intent("com.quanomex.socket_connected");
                // Carries the current user in the intent, which is sent through the application
                // context rather than the receiver's context.
                i.putExtra("intent_current_login_user", AppConfig.userBean);
                MyApplication.getInstance().sendBroadcast(i);
            }
        }
    }
}
