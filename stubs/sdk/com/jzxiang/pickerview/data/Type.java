// Stand-in for TimePickerDialog 1.0.x com.jzxiang.pickerview.data.Type: which fields are picked.
package com.jzxiang.pickerview.data;

public enum Type {
    /** Year, month, day, hour and minute. */
    ALL,
    /** Year, month and day. */
    YEAR_MONTH_DAY
}
