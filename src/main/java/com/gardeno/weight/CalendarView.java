/*
 * Draws a one-month calendar: a top bar with the month and year title between two arrow buttons, a
 * row of weekday labels starting on Sunday, and a grid of day numbers laid out in seven columns.
 * mYear and mMonth hold the shown month, mCalendar is kept on the first day of that month, and
 * mDayOfWeekStart and mNumCells are derived from it to place and count the day cells. onTouchEvent
 * either steps the month, within the optional lockMonth limits, or maps a tap to a day through
 * getDayFromLocation and onDayClick, then calls invalidate so onDraw repaints. Callers supply
 * millisecond timestamp lists that recolor day numbers or add dots, register listeners for month
 * changes and day selection, and read the choice back through getSelectDate.
 */
package com.gardeno.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.gardeno.base.BaseView;
import com.gardeno.tool.SizeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends BaseView {
    /**
     * Subtracted from the baseline of the first day row in drawMonthNums, which nudges every day
     * number up by this amount.
     */
    private final int DAY_SEPARATOR_WIDTH = SizeUtil.dp2px(1);

    private Context mContext;
    private Paint mTopBarPaint;
    private Paint mTopBarBgPaint;
    /**
     * Both button positions are written by drawTopBar and read by onTouchEvent for hit testing, so
     * they stay 0 until the first draw.
     */
    private int mTopBarButtonLeftX;
    private int mTopBarButtonRightX;
    private int mTopBarSymbolWidth;
    private int mTopBarSymbolHeight;
    private Paint mMonthDayLabelPaint;
    private Paint mMonthDayLabelBgPaint;
    private Paint mMonthNumPaint;
    private Paint mSelectedCirclePaint;
    private Paint mDotsPaint;
    /**
     * Set in onSizeChanged and used for every horizontal layout and hit-test calculation.
     */
    private int mWidth;
    protected final int mNumDays = 7;
    private Calendar mCalendar;
    private final int mTopBarHeight;
    private final int mTopBarTextSize = 16;

    /**
     * Weekday labels from Sunday to Saturday, matching mWeekStart being Calendar.SUNDAY.
     */
    private final String[] mWeekTitle = {"日", "一", "二", "三", "四", "五", "六"};
    private final int mTitleHeight;
    private final int mTitleTextSize = 16;
    private final int mRowHeight;
    private View.OnClickListener mNextListener;
    private View.OnClickListener mPreviousListener;
    private View.OnClickListener mSelectDayChangedListener;


    private final int mDotsRadius;

    /**
     * Calendar.DAY_OF_WEEK of the first day of the shown month (1 for Sunday up to 7); with
     * mWeekStart it gives the column of day 1.
     */
    private int mDayOfWeekStart = 0;
    /**
     * 1-based day of the shown month that gets the filled circle; getSelectDate combines it with
     * mCalendar's year and month.
     */
    protected int mSelectedDay = -1;
    /**
     * -1 means no limit; otherwise the number of months back (start) or forward (end), counted
     * from the month at init, that the arrows may reach.
     */
    private int lockMonthStart = -1;
    private int lockMonthEnd = -1;
    private String lockMonthStartTip = "没有啦";
    private String lockMonthEndTip = "没有啦";
    protected int mNumCells = mNumDays;
    protected int mWeekStart = 1;
    /**
     * In the current month, days below this value are drawn in the earlier-day color and this day
     * in the current-day color.
     */
    protected int mToday = -1;
    private StringBuilder mStringBuilder;
    private final int mNumRows = 6;

    /**
     * These literals are replaced in init by the device date; months here are 0-based, as
     * Calendar.MONTH returns them.
     */
    protected int mCurrentYear = 2016;
    protected int mCurrentMonth = 11;
    protected int mCurrentDay = 11;
    protected int mYear = 2016;
    protected int mMonth = 11;

    /**
     * Entries are matched by exact equality with each day's midnight in the default time zone, as
     * parsed by mCompDateFormat, so timestamps with any other time of day never match.
     */
    private List<Long> mAfterStrokeDayList;
    private List<Long> mDotsDayList;

    private final int mTopBarColor = Color.parseColor("#26262d");
    private final int mTopBarSelectedColor = Color.parseColor("#263030");

    private final int mTitleWorkDayColor = Color.parseColor("#262822");
    private final int mTitleSabbathColor = Color.parseColor("#f96268");

    private final int mBeforeDayColor = Color.parseColor("#bdbdbd");
    private final int mCurrentDayColor = Color.parseColor("#f96268");
    private int mAfterStrokeDayColor = Color.parseColor("#50b4ff");
    private final int mAfterDayColor = Color.parseColor("#474747");
    private final int mDotsColor = Color.parseColor("#46D991");

    private final int mSelectSymbolColor = Color.parseColor("#50b4ff");
    private final int mSelectSymbolAlpha = 100;

    private final int mSelectDayColor = Color.parseColor("#ffffff");
    private final int mDayTextSize = 16;

    /**
     * Turns a yyyyMMdd string into that day's midnight, so drawMonthNums can look days up in the
     * two timestamp lists.
     */
    private final SimpleDateFormat mCompDateFormat = new SimpleDateFormat("yyyyMMdd");

    private int mPadding = SizeUtil.dp2px(10);

    public CalendarView(Context context) {
        super(context);
        mTopBarHeight = SizeUtil.dp2px(30);
        mTitleHeight = SizeUtil.dp2px(30);
        mRowHeight = SizeUtil.dp2px(35);
        mDotsRadius = SizeUtil.dp2px(3);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopBarHeight = SizeUtil.dp2px(30);
        mTitleHeight = SizeUtil.dp2px(30);
        mRowHeight = SizeUtil.dp2px(35);
        mDotsRadius = SizeUtil.dp2px(3);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTopBarHeight = SizeUtil.dp2px(30);
        mTitleHeight = SizeUtil.dp2px(30);
        mRowHeight = SizeUtil.dp2px(35);
        mDotsRadius = SizeUtil.dp2px(3);
        init();
    }

    /**
     * Uses the same default message for both limits.
     */
    public void lockMonth(int lockMonthStart, int lockMonthEnd) {
        lockMonth(lockMonthStart, lockMonthEnd, "没有啦", "没有啦");
    }

    /**
     * Only stores the limits; they are checked on the next arrow tap. For example, lockMonth(3, 0)
     * allows three steps back and none forward, because at the current month the forward
     * difference 0 already meets the end limit 0.
     */
    public void lockMonth(int lockMonthStart, int lockMonthEnd, String lockMonthStartTip, String lockMonthEndTip) {
        this.lockMonthStart = lockMonthStart;
        this.lockMonthEnd = lockMonthEnd;
        this.lockMonthStartTip = lockMonthStartTip;
        this.lockMonthEndTip = lockMonthEndTip;
    }

    /**
     * Today's date must be read before mCalendar is moved to the 1st, since mSelectedDay and
     * mToday come from it; after the move, DAY_OF_WEEK gives the weekday of the 1st, which fixes
     * the grid offset.
     */
    private void init() {
        mContext = getContext();
        mStringBuilder = new StringBuilder(50);
        mAfterStrokeDayList = new ArrayList<>();
        mDotsDayList = new ArrayList<>();
        mCalendar = Calendar.getInstance();
        mCurrentYear = mCalendar.get(Calendar.YEAR);
        mCurrentMonth = mCalendar.get(Calendar.MONTH);
        mCurrentDay = mCalendar.get(Calendar.DATE);

        mYear = mCurrentYear;
        mMonth = mCurrentMonth;
        mSelectedDay = mToday = mCalendar.get(Calendar.DAY_OF_MONTH);
        // From here on only YEAR and MONTH of mCalendar are changed, so it always stays on day 1
        // and month changes never roll into another month.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);

        mMonthDayLabelPaint = new Paint();
        mMonthDayLabelBgPaint = new Paint();

        mDayOfWeekStart = mCalendar.get(Calendar.DAY_OF_WEEK);
        mWeekStart = Calendar.SUNDAY;
        mNumCells = getDaysInMonth(mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.YEAR));

        mTopBarPaint = new Paint();
        mTopBarPaint.setColor(mTopBarColor);
        mTopBarPaint.setTextSize(SizeUtil.dp2px(mTopBarTextSize));
        mTopBarPaint.setAntiAlias(true);
        mTopBarPaint.setFakeBoldText(true);

        mTopBarBgPaint = new Paint();
        mTopBarBgPaint.setColor(mTopBarSelectedColor);

        mMonthDayLabelBgPaint.setColor(Color.parseColor("#C8C8C8"));
        mMonthDayLabelPaint.setColor(mTitleWorkDayColor);
        mMonthDayLabelPaint.setTextSize(SizeUtil.dp2px(mTitleTextSize));
        mMonthDayLabelPaint.setAntiAlias(true);

        mMonthNumPaint = new Paint();
        mMonthNumPaint.setAntiAlias(true);
        mMonthNumPaint.setTextSize(SizeUtil.dp2px(mDayTextSize));
        mMonthNumPaint.setStyle(Paint.Style.FILL);
        mMonthNumPaint.setTextAlign(Paint.Align.CENTER);
        mMonthNumPaint.setFakeBoldText(false);

        mSelectedCirclePaint = new Paint();
        mSelectedCirclePaint.setFakeBoldText(true);
        mSelectedCirclePaint.setAntiAlias(true);
        mSelectedCirclePaint.setColor(mSelectSymbolColor);
        mSelectedCirclePaint.setTextAlign(Paint.Align.CENTER);
        mSelectedCirclePaint.setStyle(Paint.Style.FILL);

        mDotsPaint = new Paint();
        mDotsPaint.setColor(mDotsColor);
        mDotsPaint.setStyle(Paint.Style.FILL);
        mDotsPaint.setAntiAlias(true);
    }

    /**
     * Draws the top bar, then the weekday labels, then the day grid.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawTopBar(canvas);
        drawMonthDayLabels(canvas);
        drawMonthNums(canvas);
    }


    /**
     * Width is taken from the spec size whatever its mode; height is fixed at six rows plus the
     * weekday row plus the top bar, e.g. 6 × 35 + 30 + 30 = 270 dp before conversion.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = mRowHeight * mNumRows + mTitleHeight + mTopBarHeight;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * The title is centered horizontally, and its baseline (bar height + text size) / 2 roughly
     * centers it vertically. Each button is a square of side mTopBarHeight, inset by mPadding from
     * its edge.
     */
    private void drawTopBar(Canvas canvas) {
        // 上个月下个月
        int y = (mTopBarHeight + SizeUtil.dp2px(mTopBarTextSize)) / 2;
        mTopBarPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getMonthAndYearString(), getWidth() / 2, y, mTopBarPaint);

        mTopBarButtonLeftX = mPadding;
        mTopBarButtonRightX = mWidth - mPadding - mTopBarHeight;
        // The chevron is half as wide as it is tall.
        mTopBarSymbolWidth = SizeUtil.dp2px(16) / 2;
        mTopBarSymbolHeight = SizeUtil.dp2px(16);

        // 左边箭头
        float[] pts = {
                mTopBarButtonLeftX + (mTopBarHeight + mTopBarSymbolWidth) / 2, (mTopBarHeight - mTopBarSymbolHeight) / 2,
                mTopBarButtonLeftX + (mTopBarHeight - mTopBarSymbolWidth) / 2, (mTopBarHeight) / 2 + 1,
                mTopBarButtonLeftX + (mTopBarHeight - mTopBarSymbolWidth) / 2, (mTopBarHeight) / 2 - 1,

                mTopBarButtonLeftX + (mTopBarHeight + mTopBarSymbolWidth) / 2, (mTopBarHeight + mTopBarSymbolHeight) / 2,

                // 右边箭头
                mTopBarButtonRightX + (mTopBarHeight - mTopBarSymbolWidth) / 2, (mTopBarHeight - mTopBarSymbolHeight) / 2,
                mTopBarButtonRightX + (mTopBarHeight + mTopBarSymbolWidth) / 2, (mTopBarHeight) / 2 + 1,
                mTopBarButtonRightX + (mTopBarHeight + mTopBarSymbolWidth) / 2, (mTopBarHeight) / 2 - 1,

                mTopBarButtonRightX + (mTopBarHeight - mTopBarSymbolWidth) / 2, (mTopBarHeight + mTopBarSymbolHeight) / 2
        };
        canvas.drawColor(0x10);
        mTopBarPaint.setStrokeWidth(SizeUtil.dp2px(2));
        mTopBarPaint.setAntiAlias(true);
        mTopBarPaint.setDither(true);
        mTopBarPaint.setFakeBoldText(false);
        canvas.drawLines(pts, mTopBarPaint);
    }


    /**
     * Each column is one seventh of the width inside the padding. Text is left-aligned here, so
     * the offset centers a glyph only if its width is close to the text size; e.g. 720 px width,
     * 20 px padding and 48 px text give a 97 px column and a 24 px offset.
     */
    private void drawMonthDayLabels(Canvas canvas) {
        int mTextWidth = (mWidth - (mPadding * 2)) / 7;
        int mTextPadding = (mTextWidth - SizeUtil.dp2px(mTitleTextSize)) / 2;
        int y = mTopBarHeight + (mTitleHeight + SizeUtil.dp2px(mTitleTextSize)) / 2;
        for (int i = 0; i < mWeekTitle.length; i++) {
            // The first and last labels (Sunday and Saturday) get the weekend color; all others
            // get the workday color.
            if (i != 0 && i != mWeekTitle.length - 1) {
                mMonthDayLabelPaint.setColor(mTitleWorkDayColor);
            } else {
                mMonthDayLabelPaint.setColor(mTitleSabbathColor);
            }
            canvas.drawText(mWeekTitle[i], mPadding + mTextPadding + i * mTextWidth, y, mMonthDayLabelPaint);
        }
    }


    /**
     * paddingDay is half a column, so mPadding + paddingDay × (2 × offset + 1) is the center of a
     * column, which suits the centered text paint; e.g. offset 3 and paddingDay 48 give mPadding +
     * 336.
     */
    protected void drawMonthNums(Canvas canvas) {
        int y = mTopBarHeight + (mRowHeight + SizeUtil.dp2px(mDayTextSize)) / 2 - DAY_SEPARATOR_WIDTH
                + mTitleHeight;

        int paddingDay = (mWidth - (mPadding * 2)) / (7 * 2);
        int dayOffset = findDayOffset();
        int day = 1;
        while (day <= mNumCells) {

            // Calendar months are 0-based, so 1 is added before padding; month index 0 and day 7
            // append "01" and "07" to the year.
            String today = mYear + addZero((mMonth + 1) + "", 2) + addZero(day + "", 2);
            long todayL;
            try {
                todayL = mCompDateFormat.parse(today).getTime();
            } catch (ParseException e) {
                // If parsing fails, the day gets mCalendar's time, the first of the month, for the
                // list lookups.
                todayL = mCalendar.getTimeInMillis();
                e.printStackTrace();
            }

            int x = mPadding + (paddingDay + paddingDay * dayOffset * 2);

            // The circle is drawn before the number so the number appears on top of it; the dot
            // sits two radii below the baseline.
            if (mSelectedDay == day) {
                canvas.drawCircle(x, y - SizeUtil.dp2px(mDayTextSize) / 3, SizeUtil.dp2px(mDayTextSize), mSelectedCirclePaint);
            }
            if (mDotsDayList.contains(todayL)) {
                canvas.drawCircle(x, y + mDotsRadius * 2, mDotsRadius, mDotsPaint);
            }

            // In the current month, color depends on the day's position relative to mToday; a
            // listed timestamp replaces the earlier-day or later-day color but never the
            // current-day color.
            if (mMonth == mCurrentMonth && mYear == mCurrentYear) {
                if (mToday > day) {
                    if (mAfterStrokeDayList.contains(todayL)) {
                        mMonthNumPaint.setColor(mAfterStrokeDayColor);
                    } else {
                        mMonthNumPaint.setColor(mBeforeDayColor);
                    }
                } else {
                    if (mToday == day) {
                        mMonthNumPaint.setColor(mCurrentDayColor);
                    } else {
                        if (mAfterStrokeDayList.contains(todayL)) {
                            mMonthNumPaint.setColor(mAfterStrokeDayColor);
                        } else {
                            mMonthNumPaint.setColor(mAfterDayColor);
                        }
                    }
                }
            } else if ((mCurrentYear - mYear) * 12 + mCurrentMonth > mMonth) {
                if (mAfterStrokeDayList.contains(todayL)) {
                    mMonthNumPaint.setColor(mAfterStrokeDayColor);
                } else {
                    mMonthNumPaint.setColor(mBeforeDayColor);
                }
            } else {
                if (mAfterStrokeDayList.contains(todayL)) {
                    mMonthNumPaint.setColor(mAfterStrokeDayColor);
                } else {
                    mMonthNumPaint.setColor(mAfterDayColor);
                }
            }

            // The selected day always uses the selection text color so it shows against the filled
            // circle, whatever color was chosen above.
            if (mSelectedDay == day) {
                mMonthNumPaint.setColor(mSelectDayColor);
            }

            canvas.drawText(String.format("%d", day), x, y, mMonthNumPaint);
            dayOffset++;
            // After the seventh column the offset wraps to 0 and the baseline moves down one row.
            if (dayOffset == mNumDays) {
                dayOffset = 0;
                y += mRowHeight;
            }
            day++;
        }

    }

    /**
     * Returns null for taps in the side padding or above the grid. The row comes from the height
     * below the weekday labels and the column from the share of the inner width; e.g. offset 3,
     * row 1 and column 2 give 2 − 3 + 1 + 7 = 7. Blank cells yield days below 1 or past the
     * month's end; onDayClick filters those, while in-range days are already stored in
     * mSelectedDay here.
     */
    private CalendarView.CalendarDay getDayFromLocation(float x, float y) {
        int padding = mPadding;
        if ((x < padding) || (x > mWidth - mPadding) || (y < mTitleHeight + mTopBarHeight)) {
            return null;
        }
        int yDay = (int) (y - mTitleHeight - mTopBarHeight) / mRowHeight;

        int day = (int) (((x - padding) * 7) / ((mWidth) - (padding)
                - mPadding)) - findDayOffset() + 1;
        day += yDay * 7;

        if (day >= 1 && day <= getDaysInMonth(mMonth, mYear)) {
            mSelectedDay = day;
        }
        return new CalendarView.CalendarDay(mYear, mMonth, day);
    }

    /**
     * Number of blank cells before day 1; e.g. a month starting on Wednesday (4) with a Sunday
     * start (1) gives 3. The +7 branch only applies when mWeekStart is later in the week than the
     * 1st.
     */
    private int findDayOffset() {
        return (mDayOfWeekStart < mWeekStart ? (mDayOfWeekStart + mNumDays)
                : mDayOfWeekStart) - mWeekStart;
    }

    /**
     * Rows are rounded up: offset 6 with 31 days gives 37 / 7 = 5 remainder 2, so 6 rows.
     */
    private int calculateNumRows() {
        int offset = findDayOffset();
        int dividend = (offset + mNumCells) / mNumDays;
        int remainder = (offset + mNumCells) % mNumDays;
        return (dividend + (remainder > 0 ? 1 : 0));
    }

    /**
     * Compares year and month only, so it is true for any day of the month that held today at
     * init.
     */
    private boolean isCurrentDay(Calendar calendar) {
        return calendar.get(Calendar.YEAR) == mCurrentYear
                && calendar.get(Calendar.MONTH) == mCurrentMonth;
    }

    /**
     * Takes the 0-based Calendar month constants; February has 29 days whenever the year is
     * divisible by 4, and any other month value throws.
     */
    private int getDaysInMonth(int month, int year) {
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                return 31;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            case Calendar.FEBRUARY:
                return (year % 4 == 0) ? 29 : 28;
            default:
                throw new IllegalArgumentException("Invalid Month");
        }
    }

    /**
     * Formats mCalendar's instant as month and year without the day, in the device locale, through
     * DateUtils.formatDateRange with equal start and end.
     */
    private String getMonthAndYearString() {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
                | DateUtils.FORMAT_SHOW_YEAR;

        mStringBuilder.setLength(0);
        long millis = mCalendar.getTimeInMillis();
        return DateUtils.formatDateRange(getContext(), millis, millis, flags);
    }


    /**
     * Acts only on ACTION_UP, but returns true for every event, which keeps the rest of the
     * gesture, including the up event, coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();

            mTopBarSymbolWidth = SizeUtil.dp2px(mTopBarTextSize) / 2;
            mTopBarSymbolHeight = SizeUtil.dp2px(mTopBarTextSize);

            boolean leftClick = false;
            boolean rightClick = false;
            // A hit needs y inside the top bar and x strictly inside one of the two button
            // squares; x − left > bar height can then only mean the right button.
            if (((x > mTopBarButtonLeftX && x < mTopBarButtonLeftX + mTopBarHeight) ||
                    (x > mTopBarButtonRightX && x < mTopBarButtonRightX + mTopBarHeight))
                    && y < mTopBarHeight) {
                if (x - mTopBarButtonLeftX > mTopBarHeight) {
                    rightClick = true;
                    // The forward distance in months from the init month is checked before
                    // stepping; at the limit a toast is shown and nothing changes.
                    if ((lockMonthEnd != -1)
                            && ((mYear - mCurrentYear) * 12 + mMonth - mCurrentMonth) >= lockMonthEnd) {
                        Toast.makeText(mContext, lockMonthEndTip, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Month 11 plus one wraps to 0 of the next year; going back, -1 wraps to 11 of
                    // the previous year.
                    mMonth += 1;
                    if (mMonth == 12) {
                        mMonth = 0;
                        mYear += 1;
                    }
                } else {
                    leftClick = true;
                    if (lockMonthStart != -1
                            && ((mCurrentYear - mYear) * 12 + mCurrentMonth - mMonth) >= lockMonthStart) {
                        Toast.makeText(mContext, lockMonthStartTip, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    mMonth -= 1;
                    if (mMonth < 0) {
                        mMonth = 11;
                        mYear -= 1;
                    }
                }
                // mCalendar is still on day 1, so setting year and month moves it to the first of
                // the new month, which DAY_OF_WEEK and the title then use.
                mCalendar.set(Calendar.YEAR, mYear);
                mCalendar.set(Calendar.MONTH, mMonth);
                // Returning to the init month restores today as both selected day and today
                // marker; any other month selects day 1.
                if (isCurrentDay(mCalendar)) {
                    mSelectedDay = mToday = mCurrentDay;
                } else {
                    mSelectedDay = 1;
                    mToday = 1;
                }
                mDayOfWeekStart = mCalendar.get(Calendar.DAY_OF_WEEK);
                mWeekStart = Calendar.SUNDAY;
                mNumCells = getDaysInMonth(mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.YEAR));

                Log.i(TAG, "onTouchEvent: "
                        + String.format("\nmYear:%s \n mMonth:%s \n mNumDays:%s \n " +
                        "mDayOfWeekStart:%s \n mWeekStart:%s \n findDayOffset:%s \n getMonthAndYearString:%s",
                        mYear, mMonth, mNumDays, mDayOfWeekStart, mWeekStart, findDayOffset(), getMonthAndYearString()));

                // Redraw is requested before the listeners run, and the listeners see the new
                // month in mYear, mMonth and getSelectDate.
                invalidate();

                if (rightClick && mNextListener != null) {
                    mNextListener.onClick(CalendarView.this);
                }
                if (leftClick && mPreviousListener != null) {
                    mPreviousListener.onClick(CalendarView.this);
                }
            } else {
                CalendarView.CalendarDay calendarDay = getDayFromLocation(event
                        .getX(), event.getY());
                if (calendarDay != null) {
                    onDayClick(calendarDay);
                }
            }
        }
        return true;
    }

    /**
     * For an in-range day, stores the selection, notifies the day listener with this view and
     * redraws; getSelectDate already reflects the new day inside the listener.
     */
    private void onDayClick(CalendarView.CalendarDay calendarDay) {
        Log.i(TAG, "onDayClick: " + calendarDay.day);
        // Taps before the first or beyond the last day of the month are logged and ignored, so the
        // listener is not called for them.
        if (calendarDay.day < 1 || calendarDay.day > getDaysInMonth(mMonth, mYear)) {
            Log.i(TAG, "onDayClick:超出限制 ");
        } else {
            mSelectedDay = calendarDay.day;
            if (mSelectDayChangedListener != null) {
                mSelectDayChangedListener.onClick(CalendarView.this);
            }
            invalidate();
        }
    }

    /**
     * Called after a successful forward step, never when the end limit blocks it.
     */
    public void onNextMonthClickListener(View.OnClickListener onNextClickListener) {
        mNextListener = onNextClickListener;
    }

    /**
     * Called after a successful backward step, never when the start limit blocks it.
     */
    public void onPreviousMonthClickListener(View.OnClickListener onNextClickListener) {
        mPreviousListener = onNextClickListener;
    }

    public void onSelectDayChangedListener(View.OnClickListener onSelectDayChangedListener) {
        mSelectDayChangedListener = onSelectDayChangedListener;
    }

    /**
     * Starts from the current time, so the hour and minutes of the call are kept; unlike the
     * timestamp lists, the result is not midnight.
     */
    public long getSelectDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
        c.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
        c.set(Calendar.DATE, mSelectedDay);
        return c.getTimeInMillis();
    }

    /**
     * Replaces the list wholesale and sets its text color; listed days use this color unless they
     * are today in the current month or selected.
     */
    public void setColorChangeList(List<Long> date, int changeColor) {
        mAfterStrokeDayColor = changeColor;
        mAfterStrokeDayList.clear();
        mAfterStrokeDayList.addAll(date);
        invalidate();
    }

    /**
     * Replaces both the colored-day list and the dot list, then redraws once.
     */
    public void setColorChangeList(List<Long> date, List<Long> dotsDate, int changeColor) {
        mAfterStrokeDayColor = changeColor;
        mAfterStrokeDayList.clear();
        mAfterStrokeDayList.addAll(date);
        mDotsDayList.clear();
        mDotsDayList.addAll(dotsDate);
        invalidate();
    }

    /**
     * Days whose midnight timestamp is listed get a small dot below their number.
     */
    public void setDotsList(List<Long> date) {
        mDotsDayList.clear();
        mDotsDayList.addAll(date);
        invalidate();
    }

    /**
     * Left-pads with zeros through recursion, e.g. ("7", 2) becomes "07"; values already at or
     * above the length are returned unchanged.
     */
    protected String addZero(String value, int countLen) {
        if (value.length() < countLen) {
            return addZero("0" + value, countLen);
        }
        return value;
    }

    /**
     * Year, 0-based month and day of one cell; getDayFromLocation builds one from the shown month,
     * and its day may fall outside the month.
     */
    class CalendarDay {
        int year;
        int month;
        int day;
        private Calendar calendar;

        public CalendarDay() {
            setTime(System.currentTimeMillis());
        }

        public CalendarDay(int year, int month, int day) {
            setDay(year, month, day);
        }

        public CalendarDay(long timeInMillis) {
            setTime(timeInMillis);
        }

        public CalendarDay(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * The Calendar is created lazily, only on the first call here, and reused after that.
         */
        private void setTime(long timeInMillis) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            calendar.setTimeInMillis(timeInMillis);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Copies the three fields only; the other value's Calendar is not taken.
         */
        public void set(CalendarView.CalendarDay date) {
            year = date.year;
            month = date.month;
            day = date.day;
        }

        public void setDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
