/*
 * Tracks, through Application activity callbacks, whether any activity of the app is in the
 * foreground and whether a chat, voice-chat or matching activity is. Flags turn true on resume and
 * false on pause, and other code reads them through the getters. Each pause also clears
 * notifications through MyApplication.
 */
package com.quanomex.Quanomex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.chat.ChatVoiceActivity;
import com.quanomex.Quanomex.online.MatchingActivity;

public class DNActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    private boolean isForeground = false, isVoiceActivityForeground = false;
    private boolean isChatActivityForeground = false,isMatchingForeground = false;
    private boolean isAuth;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof ChatVoiceActivity)
            isVoiceActivityForeground = true;
        if (activity instanceof ChatActivity)
            isChatActivityForeground = true;
        if (activity instanceof MatchingActivity)
            isMatchingForeground = true;
        // Set for any resumed activity. When one activity replaces another, the old one pauses
        // before the new one resumes, so the flag ends true.
        isForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof ChatVoiceActivity)
            isVoiceActivityForeground = false;
        if (activity instanceof ChatActivity)
            isChatActivityForeground = false;
        if (activity instanceof MatchingActivity)
            isMatchingForeground = false;
        isForeground = false;
        // Runs on every activity pause, not only when the app leaves the foreground.
        MyApplication.cleanNotify();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (MyApplication.sMediaObject != null && MyApplication.sMediaObject.firstLine != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean isForeground() {
        return isForeground;
    }

    public boolean isVoiceActivityForeground() {
        return isVoiceActivityForeground;
    }

    public boolean isChatActivityForeground(){
        return isChatActivityForeground;
    }

    public boolean isMatchingForeground(){
        return isMatchingForeground;
    }

}
