package com.gardeno.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the library's custom-drawn views; gives them a log tag.
 */
public abstract class BaseView extends View {

    protected final String TAG = this.getClass().getSimpleName();

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
