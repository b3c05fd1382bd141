/*
 * A popup anchored at the bottom of the screen, offering video or audio, or cancel.
 */
package com.quanomex.Quanomex.live;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

class LiveTypeView extends PopupView {

    public LiveTypeView(Activity activity , View.OnClickListener listener) {
        super(activity);
        this.params.gravity = Gravity.BOTTOM;
        inflate(R.layout.popup_live_type);

        // All three buttons share the caller's listener, which tells them apart by id.
        findViewById(R.id.btn_video).setOnClickListener(listener);
        findViewById(R.id.btn_audio).setOnClickListener(listener);
        findViewById(R.id.btn_cancel_type).setOnClickListener(listener);
    }
}
