/*
 * Video player view that builds on the library's standard player. After the superclass has handled
 * auto completion, an error or the start of rendering, it forwards each event to its own optional
 * single listener. When created from XML attributes it also gives the total-time label a 15dp
 * right margin.
 */
package com.quanomex.Quanomex.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.quanomex.Quanomex.utils.DNAppUtil;

public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {
    /**
     * Public fields that can also be set through the setters; each is checked for null before use.
     */
    public onCompleteListener onCompleteListener;
    public onErrorListener onErrorListener;
    public onVideoRendingStartListener onVideoRendingStartListener;

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the attribute-based constructor adds this margin, converting 15dp to pixels for the
        // current display.
        layoutParams.setMargins(0, 0, DNAppUtil.dip2px(context, 15), 0);
        totalTimeTextView.setLayoutParams(layoutParams);
    }

    @Override
    public void onAutoCompletion() {
        // The superclass runs first, so the listener sees the player after its own completion
        // handling.
        super.onAutoCompletion();
        if (onCompleteListener != null) {
            onCompleteListener.onComplete();
        }
    }

    public void setOnCompleteListener(onCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public void onError(int what, int extra) {
        // The what and extra codes are not passed on; the listener only learns that an error
        // happened.
        super.onError(what, extra);
        if (onErrorListener != null) {
            onErrorListener.onError();
        }
    }

    public void setOnErrorListener(onErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void onVideoRendingStart() {
        super.onVideoRendingStart();
        if (onVideoRendingStartListener != null) {
            onVideoRendingStartListener.onVideoRendingStart();
        }
    }

    public void setOnVideoRendingStartListener(onVideoRendingStartListener onVideoRendingStartListener) {
        this.onVideoRendingStartListener = onVideoRendingStartListener;
    }

    public interface onVideoRendingStartListener {
        void onVideoRendingStart();
    }

    public interface onErrorListener {
        void onError();
    }

    public interface onCompleteListener {
        void onComplete();
    }
}
