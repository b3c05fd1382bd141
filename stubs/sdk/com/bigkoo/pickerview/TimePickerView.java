// Stand-in for Android-PickerView 3.2.x (com.bigkoo.pickerview.TimePickerView, not served by any
// registry). Instead of wheels it shows the platform DatePicker (when year, month or day is picked)
// and TimePicker (when hour or minute is picked) in a dialog, and reports the chosen Date. Title,
// button texts and colours, title background and the dim colour apply; the wheel labels and
// content text size have no wheel to apply to here.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final Builder config;

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private TimePickerView(Builder config) {
        this.config = config;
    }

    public void show() {
        final Context context = config.context;
        final Calendar date = config.date != null ? (Calendar) config.date.clone() : Calendar.getInstance();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = config.type[0] || config.type[1] || config.type[2] ? new DatePicker(context) : null;
        if (datePicker != null) {
            datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            content.addView(datePicker);
        }
        final TimePicker timePicker = config.type[3] || config.type[4] ? new TimePicker(context) : null;
        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(date.get(Calendar.MINUTE));
            content.addView(timePicker);
        }
        TextView title = new TextView(context);
        title.setText(config.titleText);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        if (config.titleColor != 0) {
            title.setTextColor(config.titleColor);
        }
        if (config.titleBgColor != 0) {
            title.setBackgroundColor(config.titleBgColor);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(content)
                .setNegativeButton(config.cancelText, null)
                .setPositiveButton(config.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (datePicker != null) {
                            date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (timePicker != null) {
                            date.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                            date.set(Calendar.MINUTE, timePicker.getMinute());
                        }
                        if (config.listener != null) {
                            config.listener.onTimeSelect(date.getTime(), null);
                        }
                    }
                })
                .create();
        dialog.show();
        if (config.cancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(config.cancelColor);
        }
        if (config.submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(config.submitColor);
        }
        if (config.backgroundColor != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(Color.alpha(config.backgroundColor) / 255f);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private Calendar date;
        private String titleText = "";
        private String cancelText = "Cancel";
        private String submitText = "OK";
        private int titleColor, cancelColor, submitColor, titleBgColor, backgroundColor;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second are picked. */
        public Builder setType(boolean[] type) {
            if (type == null || type.length != 6) {
                throw new IllegalArgumentException("type must have 6 elements");
            }
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        /** The colour of the dimmed area around the picker. */
        public Builder setBackgroundId(int color) {
            backgroundColor = color;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
