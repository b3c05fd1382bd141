package com.gardeno.weight.picture.galleryfinal.listener;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * Pauses and resumes the Glide requests of the scrolling list's screen.
 */
public class GlidePauseOnScrollListener extends PauseOnScrollListener {

    public GlidePauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void resume() {
        Context context = usableContext();
        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    @Override
    public void pause() {
        Context context = usableContext();
        if (context != null) {
            Glide.with(context).pauseRequests();
        }
    }

    /** Glide refuses a finishing or destroyed activity, so such a screen is skipped. */
    private Context usableContext() {
        Context context = getContext();
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        return context;
    }
}
