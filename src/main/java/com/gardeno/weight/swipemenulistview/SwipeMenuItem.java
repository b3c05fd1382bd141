package com.gardeno.weight.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a SwipeMenu: background, optional icon and title, and its width in pixels.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private Drawable mIcon;
    private String mTitle;
    private int mTitleSize = 14;
    private int mTitleColor = 0xffffffff;
    private int mTxtPaddingTop;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    /** Background from a drawable or colour resource. */
    public void setBackground(int resId) {
        mBackground = ContextCompat.getDrawable(mContext, resId);
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setIcon(int resId) {
        mIcon = ContextCompat.getDrawable(mContext, resId);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    /** Extra space above the title, in pixels. */
    public void setTxtPaddingTop(int paddingTop) {
        mTxtPaddingTop = paddingTop;
    }

    public int getTxtPaddingTop() {
        return mTxtPaddingTop;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }
}
