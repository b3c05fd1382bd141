/*
 * Bottom-anchored popup that inflates popup_photo and forwards its take, choose and cancel button
 * clicks to the listener given to the constructor.
 */
package com.quanomex.Quanomex.worktile;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

public class PhotoPopupView extends PopupView {

	private Context context;

	public PhotoPopupView(Context context, View.OnClickListener listener) {
		super(context);

		params.gravity = Gravity.BOTTOM;
		inflate(R.layout.popup_photo);

		this.context = context;
		(findViewById(R.id.btn_take)).setOnClickListener(listener);
		(findViewById(R.id.btn_choose)).setOnClickListener(listener);
		(findViewById(R.id.btn_cancel)).setOnClickListener(listener);

	}

}
