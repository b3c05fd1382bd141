/*
 * Centered popup that asks for a cancellation reason. It inflates a refund layout and sets its
 * title. The enter button passes the trimmed text to the listener and then dismisses; the cancel
 * button only dismisses.
 */
package com.quanomex.Quanomex.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

public class DNInputPopupView extends PopupView implements View.OnClickListener {

    private EditText etReason;
    private OnEnterPressedListener mListener;
    private Context mContext;

    /**
     * Only the two-argument constructor inflates the layout and wires the buttons; this one leaves
     * the popup without content or listener.
     */
    public DNInputPopupView(Context context) {
        super(context);
    }

    public DNInputPopupView(Context context, OnEnterPressedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        params.gravity = Gravity.CENTER;
        initView();
    }

    private void initView() {
        inflate(R.layout.layout_popup_user_refund);
        ((TextView) findViewById(R.id.tv_title)).setText("确认取消");
        etReason = (EditText) findViewById(R.id.refund_content);

        TextView button_cancel = (TextView) findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(this);

        TextView button_enter = (TextView) findViewById(R.id.button_enter);
        button_enter.setOnClickListener(this);

        // Cancelling is turned off, so the buttons are the way this popup is meant to close.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                dismiss();
                break;
            case R.id.button_enter:
                // The reason is trimmed, so whitespace-only input arrives as an empty string; the
                // listener runs before dismiss.
                mListener.onEnerPressedListener(v, etReason.getText().toString().trim());
                dismiss();
                break;
        }
    }

    public interface OnEnterPressedListener {
        /**
         * 回调
         *
         * @param view
         * @param cancelReason
         */
        void onEnerPressedListener(View view, String cancelReason);
    }
}
