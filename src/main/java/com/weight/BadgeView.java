package com.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Red rounded badge with an unread count: hidden at 0, "99+" above 99.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#f96268"));
        bg.setCornerRadius(9 * density);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int pad = (int) (5 * density);
        setPadding(pad, 0, pad, 0);
        setIncludeFontPadding(false);
    }

    public void setBadgeCount(int count) {
        if (count <= 0) {
            setText("");
            setVisibility(GONE);
        } else {
            setText(count > 99 ? "99+" : String.valueOf(count));
            setVisibility(VISIBLE);
        }
    }
}
