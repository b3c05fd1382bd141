/*
 * A popup anchored at the bottom of the screen, offering immediate or later start, or cancel.
 */
package com.quanomex.Quanomex.live;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

class LiveTimeView extends PopupView {

    public LiveTimeView(Activity activity, View.OnClickListener onClickListener) {
        super(activity);
        this.params.gravity = Gravity.BOTTOM;
        inflate(R.layout.popup_live_time);

        // All three buttons share the caller's listener, which tells them apart by id.
        findViewById(R.id.btn_live_atonce).setOnClickListener(onClickListener);
        findViewById(R.id.btn_othertime).setOnClickListener(onClickListener);
        findViewById(R.id.btn_cancel_time).setOnClickListener(onClickListener);
    }
}
