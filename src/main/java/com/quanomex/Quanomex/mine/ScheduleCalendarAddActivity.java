/*
 * Lets the user open a range of half-hour slots on one date, optionally repeat it on chosen
 * weekdays, and post it to the server. Times are carried as half-hour indices (hour * 2, plus 1
 * for :30), and the allowed start and end bounds come from the intent. onCreate reads those bounds
 * before building the picker, whose hour rows and minute columns cover only that range. Tapping
 * the start or end row points targetTextView at the label the picker will fill. commit() turns
 * both labels back into indices, expands them into slots, adds the checked weekdays and submits
 * the request.
 */
package com.quanomex.Quanomex.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.pickerview.view.CustomTimerPickerView;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public class ScheduleCalendarAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCommit;
    private TextView mDate;
    private LinearLayout mLayoutStart;
    private LinearLayout mLayoutEnd;
    private TextView mTxtStart;
    private TextView mTxtEnd;
    private CheckBox mAutoExt;
    private TextView mWeek1;
    private TextView mWeek2;
    private TextView mWeek3;
    private TextView mWeek4;
    private TextView mWeek5;
    private TextView mWeek6;
    private TextView mWeek7;
    private CustomTimerPickerView pvTimerOptions;

    /**
     * Falls back to the logged-in user's id in commit() when the intent gives 0 or a negative
     * value.
     */
    private int soulId;
    private long mSelectDate;
    /**
     * Half-hour index bounds of the selectable range, from 0 when absent; e.g. 17 means 08:30.
     */
    private int mTimeStart;
    private int mTimeEnd;
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mReqDateFormat;

    /**
     * Hour labels, one per picker row, paired by position with the minute lists built in
     * initCustomTimerPickerView.
     */
    private ArrayList<String> hours = new ArrayList<>();
    /**
     * Full minute label list ["00","30"], indexed by the remapped minute in onOptionsSelect rather
     * than by a row's own list.
     */
    private ArrayList<String> minutes = new ArrayList<>();

    /**
     * Label the next picker selection writes to; it is set just before each show().
     */
    private TextView targetTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_calendar_add);

        soulId = getIntent().getIntExtra("intent_soulid", 0);

        mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        mReqDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        initView();

        // The bounds must be read before initCustomTimerPickerView, because the picker rows are
        // built from mTimeStart and mTimeEnd.
        mSelectDate = getIntent().getLongExtra("date", System.currentTimeMillis());

        mTimeStart = getIntent().getIntExtra("start", 0);
        mTimeEnd = getIntent().getIntExtra("end", 0);

        initCustomTimerPickerView();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectDate);
        // getWeekdays() is indexed by Calendar.DAY_OF_WEEK values 1..7, so the Calendar field can
        // index it directly.
        mDate.setText(mDateFormat.format(mSelectDate) + "  " + new DateFormatSymbols().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)].toUpperCase(Locale.getDefault()));

        mTxtStart.setText(getScheduleString(mTimeStart));
        mTxtEnd.setText(getScheduleString(mTimeEnd));
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCommit = (TextView) findViewById(R.id.activity_commit);

        mDate = (TextView) findViewById(R.id.schedule_date);
        mLayoutStart = (LinearLayout) findViewById(R.id.schedule_start_layout);
        mLayoutEnd = (LinearLayout) findViewById(R.id.schedule_end_layout);
        mTxtStart = (TextView) findViewById(R.id.schedule_start_date);
        mTxtEnd = (TextView) findViewById(R.id.schedule_end_date);

        mAutoExt = (CheckBox) findViewById(R.id.schedule_chb_auto_ext);

        mWeek1 = (TextView) findViewById(R.id.schedule_week_1);
        mWeek2 = (TextView) findViewById(R.id.schedule_week_2);
        mWeek3 = (TextView) findViewById(R.id.schedule_week_3);
        mWeek4 = (TextView) findViewById(R.id.schedule_week_4);
        mWeek5 = (TextView) findViewById(R.id.schedule_week_5);
        mWeek6 = (TextView) findViewById(R.id.schedule_week_6);
        mWeek7 = (TextView) findViewById(R.id.schedule_week_7);

        // Weekday toggles start cleared and disabled; only checking mAutoExt enables them.
        mWeek1.setSelected(false);
        mWeek2.setSelected(false);
        mWeek3.setSelected(false);
        mWeek4.setSelected(false);
        mWeek5.setSelected(false);
        mWeek6.setSelected(false);
        mWeek7.setSelected(false);

        mWeek1.setEnabled(false);
        mWeek2.setEnabled(false);
        mWeek3.setEnabled(false);
        mWeek4.setEnabled(false);
        mWeek5.setEnabled(false);
        mWeek6.setEnabled(false);
        mWeek7.setEnabled(false);

        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        mLayoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetTextView = mTxtStart;
                pvTimerOptions.show(false, true);
            }
        });
        mLayoutEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetTextView = mTxtEnd;
                pvTimerOptions.show(false, true);
            }
        });
        mAutoExt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mWeek1.setEnabled(mAutoExt.isChecked());
                mWeek2.setEnabled(mAutoExt.isChecked());
                mWeek3.setEnabled(mAutoExt.isChecked());
                mWeek4.setEnabled(mAutoExt.isChecked());
                mWeek5.setEnabled(mAutoExt.isChecked());
                mWeek6.setEnabled(mAutoExt.isChecked());
                mWeek7.setEnabled(mAutoExt.isChecked());

                // Unchecking also clears every selection, so commit() sends no repeat weekdays
                // while auto-extend is off.
                if (!isChecked){
                    mWeek1.setSelected(false);
                    mWeek2.setSelected(false);
                    mWeek3.setSelected(false);
                    mWeek4.setSelected(false);
                    mWeek5.setSelected(false);
                    mWeek6.setSelected(false);
                    mWeek7.setSelected(false);

                    mWeek1.setTextColor(Color.parseColor("#bdbdbd"));
                    mWeek2.setTextColor(Color.parseColor("#bdbdbd"));
                    mWeek3.setTextColor(Color.parseColor("#bdbdbd"));
                    mWeek4.setTextColor(Color.parseColor("#bdbdbd"));
                    mWeek5.setTextColor(Color.parseColor("#bdbdbd"));
                    mWeek6.setTextColor(Color.parseColor("#bdbdbd"));
                    mWeek7.setTextColor(Color.parseColor("#bdbdbd"));
                }
            }
        });

        // This activity's onClick handles only these seven weekday views.
        mWeek1.setOnClickListener(this);
        mWeek2.setOnClickListener(this);
        mWeek3.setOnClickListener(this);
        mWeek4.setOnClickListener(this);
        mWeek5.setOnClickListener(this);
        mWeek6.setOnClickListener(this);
        mWeek7.setOnClickListener(this);
    }

    private void commit() {
        ReqOpenTime req = new ReqOpenTime();
        req.dnDate = mReqDateFormat.format(mSelectDate);
        // A soulId of 0 or below, including the intent default, means the request is made for the
        // current user.
        req.dnSoulId = soulId <=0?AppConfig.userBean.dnUserId:soulId;

        // Both labels are always in HH:mm form, from getScheduleString or the picker, which
        // getTimeIndex relies on to parse them.
        int start = getTimeIndex(TextUtils.StringValueOf(mTxtStart.getText()));
        int end = getTimeIndex(TextUtils.StringValueOf(mTxtEnd.getText()));
        // Equal times pass this check but yield no periods, which the size check below reports.
        if (start > end) {
            makeShortToast("开始时间需小于结束时间");
            return;
        }

        // The end slot is excluded: 08:30 to 10:00 gives indices 17 to 20 and adds 17, 18, 19.
        for (; start < end; start++) {
            req.dnPeriods.add(start);
        }

        if (req.dnPeriods.size() == 0) {
            makeShortToast("请选择要开放的时间段");
            return;
        }


        // The codes follow Calendar.DAY_OF_WEEK, where Sunday is 1 and Monday is 2, so mWeek7 maps
        // to 1.
        if (mWeek1.isSelected()) req.dnAutoSetupWeekdayList.add(2);//周一
        if (mWeek2.isSelected()) req.dnAutoSetupWeekdayList.add(3);//周二
        if (mWeek3.isSelected()) req.dnAutoSetupWeekdayList.add(4);//周三
        if (mWeek4.isSelected()) req.dnAutoSetupWeekdayList.add(5);//周四
        if (mWeek5.isSelected()) req.dnAutoSetupWeekdayList.add(6);//周五
        if (mWeek6.isSelected()) req.dnAutoSetupWeekdayList.add(7);//周六
        if (mWeek7.isSelected()) req.dnAutoSetupWeekdayList.add(1);//周日

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "daily/add", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String result, RespTrans trans, int id, Response response) {
                // Only an accepted response closes the screen; a rejection keeps the user's
                // choices so they can retry.
                if (trans.isOk()) {
                    makeShortToast("提交成功");
                    finish();
                } else {
                    makeShortToast("提交失败:" + trans.errMsg);
                }
            }

            @Override
            public void onErrorL(int id, Response response) {
                super.onErrorL(id, response);
                makeShortToast("网络在开小差，请再试一次");
            }
        });
    }

    private void initCustomTimerPickerView() {
        minutes.add("00");
        minutes.add("30");

        //时间选择器
        pvTimerOptions = new CustomTimerPickerView<>(this);
        pvTimerOptions.setOnoptionsSelectListener(new CustomTimerPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                // options2 indexes the selected row's own minute list, which can differ from
                // minutes, so it is remapped to the full list.
                int minute = options2;
                // The leading row of an odd start offers only :30.
                if (options1 == 0 && mTimeStart % 2 != 0) minute = 1;
                // The 24 row is always shown as 24:00.
                if (hours.get(options1).contains("24")) minute = 0;

                targetTextView.setText(hours.get(options1) + ":" + minutes.get(minute));
            }

            @Override
            public void onHithertoClick() {

            }
        });

        // Minute choices per hour row, in the same order as hours.
        ArrayList<List<String>> secP = new ArrayList<>();
        List<String> _m = new ArrayList<>();
        int i = mTimeStart / 2;
        int _hour;
        // The loop includes mTimeEnd, and each even index opens one hour row. For start 17 and end
        // 20 it makes 08 with [30], 09 with [00,30] and 10 with [00].
        for (int time = mTimeStart; time < mTimeEnd + 1; time++) {
            //时
            _hour = time / 2;

            if (time % 2 == 0) {
                // With an even end, the last hour row gets only "00", because 10:30 would pass the
                // end of 10:00.
                if (mTimeEnd % 2 == 0){
                    _m = new ArrayList<>();
                    hours.add(addZero(TextUtils.StringValueOf(_hour), 2));

                    _m.add("00");
                    if (_hour<mTimeEnd/2){
                        _m.add("30");
                    }
                    secP.add(_m);
                }else {
                    _m = new ArrayList<>();
                    hours.add(addZero(TextUtils.StringValueOf(_hour), 2));

                    _m.add("00");
                    _m.add("30");
                    secP.add(_m);
                }
            } else {
                // An odd index adds a row only when it is the starting index. Odd indices past the
                // start are :30 of an hour whose row is already added.
                if (time == mTimeStart && mTimeStart % 2 != 0) {
                    _m = new ArrayList<>();
                    hours.add(addZero(TextUtils.StringValueOf(_hour), 2));

                    if(time > mTimeStart){
                        _m.add("00");
                    }
                    _m.add("30");
                    secP.add(_m);
                }
            }
        }

        pvTimerOptions.setPicker(hours, secP, null, true);

        //设置各时间单位
        pvTimerOptions.setTitle("小时", "分钟");
        //不循环
        pvTimerOptions.setCyclic(false, false, false);
        //设置默认选中项
        pvTimerOptions.setSelectOptions(0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Each case toggles the matching weekday; the views are enabled only while mAutoExt is
        // checked.
        switch (v.getId()) {
            case R.id.schedule_week_1:
                updateWeeks(mWeek1);
                break;
            case R.id.schedule_week_2:
                updateWeeks(mWeek2);
                break;
            case R.id.schedule_week_3:
                updateWeeks(mWeek3);
                break;
            case R.id.schedule_week_4:
                updateWeeks(mWeek4);
                break;
            case R.id.schedule_week_5:
                updateWeeks(mWeek5);
                break;
            case R.id.schedule_week_6:
                updateWeeks(mWeek6);
                break;
            case R.id.schedule_week_7:
                updateWeeks(mWeek7);
                break;
        }
    }

    /**
     * Toggles the weekday's selection, which commit() reads, and recolours its text to match.
     */
    private void updateWeeks(TextView textview) {
        textview.setSelected(!textview.isSelected());
        textview.setTextColor(Color.parseColor(textview.isSelected() ? "#50b4ff" : "#bdbdbd"));
    }

    /**
     * Turns an HH:mm label into a half-hour index. For example, "08:30" gives 8 * 2 + 30 / 30 =
     * 17, and any minute under 30 counts as :00.
     */
    private int getTimeIndex(String value) {
        String time[] = value.split(":");
        int hour = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);

        return hour * 2 + minute / 30;
    }

    /**
     * Inverse of getTimeIndex: 17 gives hour 8, passed through addZero with width 2, then ":30"
     * because 17 is odd.
     */
    private String getScheduleString(int value) {
        String result = addZero(TextUtils.StringValueOf(value / 2), 2) + ":" + ((value % 2 == 0) ? "00" : "30");
        return result;
    }
}
