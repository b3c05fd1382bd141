/*
 * Base popup view for pickers, holding a wheel-options field that subclasses share.
 */
package com.quanomex.Quanomex.pickerview.view;

import android.content.Context;

import com.gardeno.ui.PopupView;

public class BasePickerView extends PopupView {

    protected WheelOptions wheelOptions;

    public BasePickerView(Context context) {
        super(context);
    }

}
