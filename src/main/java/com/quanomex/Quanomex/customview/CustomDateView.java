/*
 * Shows a three-week calendar grid: initDateTime builds 21 consecutive days starting from the most
 * recent Sunday, setListDate inflates one seven-cell row per week and collects the cells in order,
 * and switchTextColor colours each cell and wires its click handling. Colours mark today, earlier
 * days and later days. Days matched by the caller's selectableTime entries get the caller's
 * listener and a tag holding the full date string, while the rest show a toast. textViews and
 * yyyymmddDate are parallel lists indexed by cell position, and index is today's position in both.
 */
package com.quanomex.Quanomex.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CustomDateView extends LinearLayout {

    /**
     * Chinese weekday names whatever the default locale, as getIndex recognises only those.
     */
    SimpleDateFormat weekFormatter = new SimpleDateFormat("EEEE", Locale.CHINA);
    /**
     * Two-digit day of month in the default locale; initDateTime strips a leading zero, so 05
     * becomes 5.
     */
    SimpleDateFormat timeFormatter = new SimpleDateFormat("dd");
    /**
     * Produces the date part of each cell's tag, which isContains matches against selectableTime.
     */
    SimpleDateFormat yyyymmddFormatter = new SimpleDateFormat("yyyy-MM-dd");

    LayoutInflater inflater;
    /**
     * Every cell in row-major order, seven per row; position i pairs with yyyymmddDate.get(i), so
     * switchTextColor needs this list to be no longer than yyyymmddDate.
     */
    List<TextView> textViews = new ArrayList();
    /**
     * Starts empty, so isContains returns false before initDateTime runs; initDateTime then stores
     * the caller's list object itself, so later changes to that list show on the next
     * switchTextColor call.
     */
    List<String> selectableTime = new ArrayList<>();
    List<String> yyyymmddDate = new ArrayList<>();
    List<String> timeDate = new ArrayList<>();

    /**
     * Today's cell position, 0 to 6 for Sunday to Saturday, or -1 when the weekday name is not
     * recognised.
     */
    int index = 0;
    OnClickListener onClickListener;

    public CustomDateView(Context context) {
        this(context, null);
    }

    public CustomDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical so that each week's row stacks under the previous one.
        this.setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
    }

    private void setListDate(List<String> date) {
        if (date != null) {
            int dateSize = date.size();
            // Rows needed, rounded up: the 7f forces float division, so 10 dates give 10 / 7f =
            // 1.43, which rounds up to 2, and 21 dates give exactly 3.
            int viewIndex = (int) Math.ceil(dateSize / 7f);

            View view;
            TextView date1;
            TextView date2;
            TextView date3;
            TextView date4;
            TextView date5;
            TextView date6;
            TextView date7;

            for (int i = 0; i < viewIndex; i++) {

                // attachToRoot is false so the row itself is returned; addView below attaches it
                // once its cells are filled.
                view = inflater.inflate(R.layout.custom_date_view, this, false);
                date1 = (TextView) view.findViewById(R.id.date1);
                date2 = (TextView) view.findViewById(R.id.date2);
                date3 = (TextView) view.findViewById(R.id.date3);
                date4 = (TextView) view.findViewById(R.id.date4);
                date5 = (TextView) view.findViewById(R.id.date5);
                date6 = (TextView) view.findViewById(R.id.date6);
                date7 = (TextView) view.findViewById(R.id.date7);

                // All seven cells are added even when the row has fewer dates, which keeps each
                // cell at position row * 7 + column.
                textViews.add(date1);
                textViews.add(date2);
                textViews.add(date3);
                textViews.add(date4);
                textViews.add(date5);
                textViews.add(date6);
                textViews.add(date7);

                // Each guard leaves a cell blank once its position reaches the list size; for
                // example, the second row of a 10-date list fills only cells 7 to 9.
                if (i * 7 < dateSize) {
                    date1.setText(date.get(i * 7));
                }

                if (i * 7 + 1 < dateSize) {
                    date2.setText(date.get(i * 7 + 1));
                }

                if (i * 7 + 2 < dateSize) {
                    date3.setText(date.get(i * 7 + 2));
                }

                if (i * 7 + 3 < dateSize) {
                    date4.setText(date.get(i * 7 + 3));
                }

                if (i * 7 + 4 < dateSize) {
                    date5.setText(date.get(i * 7 + 4));
                }

                if (i * 7 + 5 < dateSize) {
                    date6.setText(date.get(i * 7 + 5));
                }

                if (i * 7 + 6 < dateSize) {
                    date7.setText(date.get(i * 7 + 6));
                }

                addView(view);

            }

            // Colouring runs only after every row exists, since it walks the whole textViews list.
            switchTextColor();
        }

    }

    /**
     * Each call starts again from empty lists and rows, so a further call redraws the 21 days.
     */
    public void initDateTime(OnClickListener onClickListener, List<String> selectableTime) {
        textViews.clear();
        yyyymmddDate.clear();
        timeDate.clear();
        removeAllViews();
        this.selectableTime = selectableTime;
        this.onClickListener = onClickListener;

        Date date = new Date();
        String week = weekFormatter.format(date);
        index = getIndex(week);

        // Both branches give 21 days. With index 3 (Wednesday) the offsets run from -3 to 17, so
        // the first cell is the previous Sunday and today lands at cell 3. With index -1 the
        // offsets run from 1 to 21, so the range starts tomorrow.
        if (index == 0) {
            for (int i = 0; i < 21; i++) {
                Date date1 = new Date();
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date1);
                calendar.add(calendar.DATE, i);
                date1 = calendar.getTime();
                String time = timeFormatter.format(date1);
                if (time.startsWith("0")) {
                    time = time.substring(1);
                }
                timeDate.add(time);
                // The tag text has the form yyyy-MM-dd,weekday name for the same day, giving one
                // entry per cell in order.
                yyyymmddDate.add(yyyymmddFormatter.format(date1) + "," +weekFormatter.format(date1));
            }
        } else {

            for (int i = -index; i < 21 - index; i++) {
                Date date1 = new Date();
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date1);
                calendar.add(calendar.DATE, i);
                date1 = calendar.getTime();
                String time = timeFormatter.format(date1);
                if (time.startsWith("0")) {
                    time = time.substring(1);
                }
                timeDate.add(time);
                yyyymmddDate.add(yyyymmddFormatter.format(date1) + "," +weekFormatter.format(date1));
            }
        }

        setListDate(timeDate);
    }

    public void switchTextColor() {
        for (int i = 0; i < textViews.size(); i++) {

            // Removes any background the layout gives the cell.
            textViews.get(i).setBackgroundResource(0);
            // Today is red, earlier days in the grid are grey, and later days are dark grey.
            if (i == index) {
                textViews.get(i).setTextColor(Color.parseColor("#f96268"));
            } else if (i < index) {
                textViews.get(i).setTextColor(Color.parseColor("#bdbdbd"));
            } else if (i > 0) {
                textViews.get(i).setTextColor(Color.parseColor("#474747"));
            }

            // Selectable days other than today turn blue, while today stays red; the tag holds the
            // full date string for the shared listener to read through getTag.
            if (isContains(yyyymmddDate.get(i))) {
                if (i != index) {
                    textViews.get(i).setTextColor(Color.parseColor("#50b4ff"));
                }
                textViews.get(i).setOnClickListener(onClickListener);
                textViews.get(i).setTag(yyyymmddDate.get(i));

            }  else {

                // Unselectable cells get their own listener that shows a short toast saying
                // booking is not open, and they are given no tag.
                textViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), "未开放预约", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    // 判断 当前是否是可选时间
    private boolean isContains(String date) {
        // Substring test: an entry matches when it appears anywhere in the cell's
        // yyyy-MM-dd,weekday string, so a full date matches one day and a weekday name such as 星期三
        // matches every Wednesday in the grid. An empty list matches nothing, and a null list
        // throws NullPointerException.
        boolean flag = false;
        for (String time : selectableTime) {
            if (date.contains(time)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    private int getIndex(String weekStr) {
        // Stays -1 when the name matches none of the cases.
        int index = -1;
        // Values 0 to 6 double as column positions, since every row starts on Sunday.
        switch (weekStr) {
            case "星期日":
                index = 0;
                break;
            case "星期一":
                index = 1;
                break;
            case "星期二":
                index = 2;
                break;
            case "星期三":
                index = 3;
                break;
            case "星期四":
                index = 4;
                break;
            case "星期五":
                index = 5;
                break;
            case "星期六":
                index = 6;
                break;
        }
        return index;
    }

}
