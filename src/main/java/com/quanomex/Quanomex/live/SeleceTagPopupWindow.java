package com.quanomex.Quanomex.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

/**
 * Small menu above the danmu type label for choosing the channel: "默认" (tv_tag_default) or "提问"
 * (tv_tag_ask). A tap goes to the host's listener and closes the menu.
 */
public class SeleceTagPopupWindow extends PopupWindow {

    public SeleceTagPopupWindow(Context context, final View.OnClickListener onClickListener) {
        super(LayoutInflater.from(context).inflate(R.layout.scr_select_tag_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                dismiss();
            }
        };
        getContentView().findViewById(R.id.tv_tag_default).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_tag_ask).setOnClickListener(listener);
    }

    /** Shows the menu just above the anchor, left-aligned with it. */
    public void showUp(TextView anchor) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()));
    }
}
