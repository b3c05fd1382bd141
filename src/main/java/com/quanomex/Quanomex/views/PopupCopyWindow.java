/*
 * Popup with a copy action. When shown for a view, it centers itself horizontally just above that
 * view. Tapping its content copies the given text to the clipboard and closes it. The content is
 * measured once in the constructor so showUp can place it before any layout pass.
 */
package com.quanomex.Quanomex.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quanomex.Quanomex.R;

public class PopupCopyWindow extends PopupWindow {

    private Context context;
    private View view;
    private final int popupHeight;
    private final int popupWidth;

    public PopupCopyWindow(Context context) {
        super(context);
        this.context = context;
        view = View.inflate(context, R.layout.popup_copy_layout, null);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // A non-null background lets outside touches and back presses dismiss the window on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(view);

        // UNSPECIFIED specs measure the natural wrap-content size, which showUp uses for
        // placement.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popupHeight = view.getMeasuredHeight();
        popupWidth = view.getMeasuredWidth();
    }

    public void showUp(View v, final String text) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Example: a view at x=100 with width 200 and a popup width of 80 gives x = 100 + 100 - 40
        // = 160; y puts the popup's bottom on the view's top edge.
        int x = location[0] + v.getWidth() / 2 - popupWidth / 2;
        int y = location[1] - popupHeight;
        showAtLocation(v, Gravity.NO_GRAVITY, x, y);

        // The listener is replaced on each showUp, so a tap copies the text from the latest call.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
                dismiss();
            }
        });

    }
}
