/*
 * Calls View.postOnAnimation, which runs the given action on the view's next animation frame,
 * under an API 16 target.
 */
package com.quanomex.Quanomex.photo.widgets;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 *  使用 API 16 才有的方法
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
