// Stand-in for TimePickerDialog 1.0.x com.jzxiang.pickerview.listener.OnDateSetListener.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
