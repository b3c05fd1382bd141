/*
 * A centered popup that shows one message with a submit button that only dismisses it. Its message
 * view is found in the constructor, so setMessage works any time after construction, before or
 * after show.
 */
package com.quanomex.Quanomex.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

public class PopuTipsDialog extends PopupView {
    private TextView tvMessage;

    public PopuTipsDialog(Context context) {
        super(context);
        inflate(R.layout.pay_fail_pop);
        this.params.gravity = Gravity.CENTER;
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvMessage = (TextView) findViewById(R.id.message);
    }

    public void setMessage(String message){
        tvMessage.setText(message);
    }
}
