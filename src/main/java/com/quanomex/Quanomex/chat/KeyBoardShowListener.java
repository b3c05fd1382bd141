package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, judged from how much of the window's content view
 * stays visible after each layout.
 */
public class KeyBoardShowListener {

    /** Heights above this many dp hidden below the visible frame count as a keyboard. */
    private static final int KEYBOARD_MIN_DP = 100;

    private final Activity activity;

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public KeyBoardShowListener(Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardListener(final OnKeyboardVisibilityListener listener, Activity activity) {
        final View root = activity.findViewById(android.R.id.content);
        final int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KEYBOARD_MIN_DP,
                root.getResources().getDisplayMetrics());
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int hidden = root.getRootView().getHeight() - visible.height();
                boolean isShown = hidden > minHeight;
                if (isShown != shown) {
                    shown = isShown;
                    listener.onVisibilityChanged(isShown);
                }
            }
        });
    }
}
