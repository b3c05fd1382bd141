// Stand-in for TimePickerDialog 1.0.x (com.jzxiang.pickerview.TimePickerDialog, not served by any
// registry). Instead of wheels it shows the platform DatePicker (and TimePicker for Type.ALL) in a
// dialog fragment, bounded by the min/max millis, and reports the chosen time in milliseconds.
// The theme colour tints the buttons; the wheel text colours/size, unit labels and cyclic flag
// have no wheel to apply to here.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Builder config = new Builder();
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        Calendar current = Calendar.getInstance();
        if (config.currentMillseconds > 0) {
            current.setTimeInMillis(config.currentMillseconds);
        }
        datePicker = new DatePicker(getActivity());
        if (config.minMillseconds > 0) {
            datePicker.setMinDate(config.minMillseconds);
        }
        if (config.maxMillseconds > 0 && config.maxMillseconds >= config.minMillseconds) {
            datePicker.setMaxDate(config.maxMillseconds);
        }
        datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        content.addView(datePicker);
        if (config.type == Type.ALL) {
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
            timePicker.setHour(current.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(current.get(Calendar.MINUTE));
            content.addView(timePicker);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(config.title)
                .setView(content)
                .setNegativeButton(config.cancelText, null)
                .setPositiveButton(config.sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.callBack != null) {
                            config.callBack.onDateSet(TimePickerDialog.this, getSelectedMillis());
                        }
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (config.themeColor != 0 && dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(config.themeColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(config.themeColor);
        }
    }

    /** The picked time, clamped to the min/max bounds. */
    private long getSelectedMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            c.set(Calendar.MINUTE, timePicker.getMinute());
        }
        long millis = c.getTimeInMillis();
        if (config.minMillseconds > 0 && millis < config.minMillseconds) {
            millis = config.minMillseconds;
        }
        if (config.maxMillseconds > 0 && millis > config.maxMillseconds) {
            millis = config.maxMillseconds;
        }
        return millis;
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelText = "Cancel";
        private String sureText = "OK";
        private String title = "";
        private long minMillseconds;
        private long maxMillseconds;
        private long currentMillseconds;
        private Type type = Type.ALL;
        private int themeColor;

        public Builder setCallBack(OnDateSetListener listener) {
            callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            sureText = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            title = text;
            return this;
        }

        public Builder setYearText(String text) {
            return this;
        }

        public Builder setMonthText(String text) {
            return this;
        }

        public Builder setDayText(String text) {
            return this;
        }

        public Builder setHourText(String text) {
            return this;
        }

        public Builder setMinuteText(String text) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millis) {
            minMillseconds = millis;
            return this;
        }

        public Builder setMaxMillseconds(long millis) {
            maxMillseconds = millis;
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            currentMillseconds = millis;
            return this;
        }

        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}
