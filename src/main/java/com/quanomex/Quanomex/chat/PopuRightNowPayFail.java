/*
 * Centered popup that informs of a failed payment; its submit button only dismisses it, and unlike
 * the sibling popups it never calls setCancelable.
 */
package com.quanomex.Quanomex.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

/** 立即付款不成功 */
public class PopuRightNowPayFail extends PopupView {
    public PopuRightNowPayFail(Context context) {
        super(context);
        inflate(R.layout.pay_fail_pop);
        params.gravity = Gravity.CENTER;
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
