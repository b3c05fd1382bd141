/*
 * Builds a toast from a caller-supplied layout, putting the message in the layout's toast_content
 * text view and showing it centered for the short duration. makeToast runs the three-argument
 * constructor, which inflates the layout at 60% opacity, fills in the text and hands the view to a
 * second instance kept in mDNToast. showCenter then shows that second instance.
 */
package com.quanomex.Quanomex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.R;

/**
 * 使用自定义布局的toast
 * 布局中的toast_content用来显示提示文字,
 * 通过showCenter居中短时显示
 */

public class DNToast extends Toast {

    private DNToast mDNToast;

    //自定义的布局
    private View rootView;

    private TextView mTextView;

    public DNToast(Context context) {
        super(context);
    }

    public DNToast(Context context, int layout, String content) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(layout,null);
        rootView.setAlpha(0.6f);
        mTextView = (TextView) rootView.findViewById(R.id.toast_content);
        mTextView.setText(content);
        mDNToast = new DNToast(context);
        mDNToast.setView(rootView);
    }

    public static DNToast makeToast(Context context, int layout, String content) {
        return new DNToast(context, layout, content);
    }

    public View getRootView() {
        return rootView;
    }

    public void showCenter() {
        // Instances built with the one-argument constructor leave mDNToast null, so nothing is
        // shown.
        if (mDNToast != null) {

            mDNToast.setGravity(Gravity.CENTER, 0, 0);
            mDNToast.setDuration(LENGTH_SHORT);
            mDNToast.show();
        }
    }
}
