/*
 * Shows a bottom-anchored popup whose single connect button runs the listener supplied by the
 * caller.
 */
package com.quanomex.Quanomex.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

class ConnectMicroView extends PopupView {

    public ConnectMicroView(Context context, View.OnClickListener onClickListener) {
        super(context);

        inflate(R.layout.poup_connect_micro);

        params.gravity = Gravity.BOTTOM;

        findViewById(R.id.btn_connect_micro).setOnClickListener(onClickListener);
    }
}
