/*
 * Shows one person's schedule for a calendar day as rows of merged half-hour slots, and lets the
 * user view a booking or add or delete time ranges. The person is the intent's soul id, or the
 * logged-in user when that id is zero or less, and each of the three server requests sends that
 * same id. initMonthData asks the server which days of the shown month to colour and dot.
 * loadOpenTimeData fetches the selected day's periods into mDatas and calls updateLayout to
 * rebuild the list. Calendar navigation, day selection, onResume and a successful delete each
 * trigger these reloads.
 */
package com.quanomex.Quanomex.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

public class ScheduleCalendarActivity extends BaseActivity {
    /**
     * Formats the selected day for the day request, and also compares a day response's date with
     * the current selection.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat mMonthDateFormat = new SimpleDateFormat("yyyy-MM");

    /**
     * One day in milliseconds, 86,400,000, computed in long arithmetic; initMonthData uses it to
     * decide which past days still count.
     */
    private long times = 24l * 3600l * 1000l;

    private CalendarView mCalendarView;
    private LinearLayout mLayoutList;

    private List<ScheduleBean> mDatas;

    /**
     * Row views cached by position so later rebuilds reuse them; it grows to the largest number of
     * rows shown so far and never shrinks.
     */
    private List<View> mScheduleView;

    /**
     * Add-range row, shown in place of the list whenever the selected day has no periods.
     */
    private View mScheduleAdd;

    /**
     * Read from the intent with default 0; zero or less means the logged-in user's own schedule,
     * which also enables opening a booking in onItemClick.
     */
    private int soulId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_calendar);
        soulId = getIntent().getIntExtra("intent_soulid", 0);
        mScheduleView = new ArrayList<>();
        initView();
        // Only the month request is sent here, because initView already sent the first day
        // request.
        initMonthData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCalendarView = (CalendarView) findViewById(R.id.schedule_calendar);
        mCalendarView.lockMonth(1, 1, "没有啦", "没有啦");
        // Both month-change listeners refresh the month markers and reload the day list for
        // whatever date the calendar now reports as selected.
        mCalendarView.onNextMonthClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMonthData();
                loadOpenTimeData(mCalendarView.getSelectDate());
            }
        });
        mCalendarView.onPreviousMonthClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMonthData();
                loadOpenTimeData(mCalendarView.getSelectDate());
            }
        });
        mCalendarView.onSelectDayChangedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOpenTimeData(mCalendarView.getSelectDate());
            }
        });

        mLayoutList = (LinearLayout) findViewById(R.id.schedule_list_layout);
        mScheduleAdd = LayoutInflater.from(this).inflate(R.layout.layout_schedule_add, mLayoutList, false);

        mScheduleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected date earlier than the current instant counts as past, so new ranges
                // can only be added for the future.
                if (mCalendarView.getSelectDate() < System.currentTimeMillis()) {
                    makeShortToast("已过去时间无法添加时间段");
                } else {
                    ScheduleBean bean = new ScheduleBean();
                    // The new range starts at slot 0 and has slot 47 in times, the first and last
                    // of the 48 slot indices that updateLayout uses. Its end is then read through
                    // getLastTime in openAddActivity.
                    bean.dnTimeIndex = 0;
                    bean.times.add(47);
                    openAddActivity(bean);
                }
            }
        });
        mLayoutList.addView(mScheduleAdd);

        // Initial load of the day list, once the calendar exists and can report its selected date.
        loadOpenTimeData(mCalendarView.getSelectDate());
    }

    private void initMonthData() {
        ReqOpenTimeMonth req = new ReqOpenTimeMonth();
        req.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId;
        req.dnMonth = mMonthDateFormat.format(mCalendarView.getSelectDate());
        // Sends the month as "yyyy-MM" to daily/monthdays; failure responses and an empty day list
        // leave the calendar markers unchanged.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "daily/monthdays", new TransToJson(req),
                new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int i, Response response) {
                        if (trans.isOk()) {
                            RespOpenTimeMonth resp = trans.toJavaObj(RespOpenTimeMonth.class);
                            Log.i(TAG, "onSuccessL:11 " + JSON.toJSONString(resp));
                            if (resp.dnMonthDays.size() > 0) {
                                List<Long> list = new ArrayList<>();
                                List<Long> dotList = new ArrayList<>();
                                // Parses each day string as local midnight of that date.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    for (MonthScheduleBean bean : resp.dnMonthDays) {
                                        long date = sdf.parse(bean.dnDate).getTime();
                                        Date data = new Date();
                                        long today = data.getTime();
                                        // Keeps days from 24 hours before now onward. At 10:00,
                                        // today's midnight is 10 hours back and is kept, while
                                        // yesterday's midnight is 34 hours back and is dropped.
                                        if (date >= today - times) {
                                            list.add(date);
                                        }
                                        // Dots come from dnHas alone, so past days can still carry
                                        // a dot.
                                        if (bean.dnHas) {
                                            dotList.add(date);
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                mCalendarView.setColorChangeList(list, dotList, ContextCompat.getColor(ScheduleCalendarActivity.this, R.color.newblue));
                            }
                        }
                    }
                });
    }

    private void loadOpenTimeData(long datetime) {
        final ReqOpenTime req = new ReqOpenTime();
        req.dnDate = mDateFormat.format(datetime);
        req.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "daily/get", new TransToJson(req),
                new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int i, Response response) {
                        // Responses can arrive after the user picks another day, so a result is
                        // applied only if its request date still equals the selected day;
                        // otherwise an older reply could overwrite the newer day's list.
                        if (trans.isOk() && req.dnDate.equals(mDateFormat.format(mCalendarView.getSelectDate()))) {
                            RespOpenTime resp = trans.toJavaObj(RespOpenTime.class);
                            Log.i(TAG, "onSuccessL: " + JSON.toJSONString(resp));
                            mDatas = resp.dnPeriods;
                            updateLayout();
                        }
                    }
                });
    }

    private void updateLayout() {
        // This also removes the add row, which is put back only when the day has no periods.
        mLayoutList.removeAllViews();
        if (mDatas != null && mDatas.size() > 0) {
            // 数据排序
            Collections.sort(mDatas);
            List<ScheduleBean> list = new ArrayList<>();
            // The running group. It starts as a default bean, so if slot 0 matches it, slot 0 is
            // appended to it rather than starting a new group.
            ScheduleBean beanS = new ScheduleBean();
            int index = 0; // 服务端index
            // Walks the 48 half-hour slots of the day. Each slot takes the server period with that
            // index, or a fresh ScheduleBean(i) when there is none.
            for (int i = 0; i < 48; i++) {
                ScheduleBean beanReal = new ScheduleBean(i); // 真实的数据
                // 更新真实值
                if (index < mDatas.size()) {
                    ScheduleBean bean = mDatas.get(index);
                    if (bean.dnTimeIndex == i) {
                        beanReal = bean;
                        index ++;
                    }
                }
                // 判断是否相同  相同就加入
                if (dataChanged(beanS, beanReal)) {
                    beanS = beanReal.copyBean();
                } else {
                    beanS.ids.add(beanReal.id);
                    beanS.times.add(beanReal.dnTimeIndex);
                }
                // A group gets added again on every slot it absorbs, so the contains check keeps
                // each group once; it relies on ScheduleBean's equals.
                if (!list.contains(beanS)) {
                    list.add(beanS);
                }
            }

            for (int i = 0; i < list.size(); i++) {
                ScheduleBean bean = list.get(i);
                View newView;
                if (i >= mScheduleView.size()) {
                    newView = LayoutInflater.from(this).inflate(R.layout.layout_schedule_list_item, mLayoutList, false);
                    mScheduleView.add(newView);
                } else {
                    newView = mScheduleView.get(i);
                }

                TextView txtStart = (TextView) newView.findViewById(R.id.inc_schedule_start);
                TextView txtEnd = (TextView) newView.findViewById(R.id.inc_schedule_end);

                // The first row is always shown as starting at 00:00 because its group may be the
                // initial default bean, whose own dnTimeIndex does not come from slot 0.
                if (i == 0) txtStart.setText("00:00");
                else txtStart.setText(getScheduleString(bean.dnTimeIndex));
                // The last row ends at 24:00, since slot 47 ends at midnight.
                if (i + 1 == list.size()) txtEnd.setText("24:00");
                else txtEnd.setText(getScheduleString(bean.getLastTime()));

                bean.updateTimePlan(newView, R.id.inc_schedule_layout_1, R.id.inc_schedule_layout_2, R.id.inc_schedule_layout_3);

                // The tag lets the shared click handler recover this row's group without holding
                // on to the loop variable.
                newView.setTag(bean);
                if (bean.isPlanned()) {
                    TextView serviceTxt = (TextView) newView.findViewById(R.id.inc_schedule_service);
                    TextView userTxt = (TextView) newView.findViewById(R.id.inc_schedule_user);

                    // Service types 1 to 4 each get a label; any other value leaves the label text
                    // unchanged.
                    if (bean.dnServiceType == 1) {
                        serviceTxt.setText("(在线倾听)");
                    }
                    if (bean.dnServiceType == 2) {
                        serviceTxt.setText("(在线咨询)");
                    }
                    if (bean.dnServiceType == 3) {
                        serviceTxt.setText("(面对面咨询)");
                    }
                    if (bean.dnServiceType == 4) {
                        serviceTxt.setText("(督导)");
                    }

                    userTxt.setText(bean.dnNickname);
                    newView.findViewById(R.id.item_content).setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue1));

                    newView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick((ScheduleBean) v.getTag());
                        }
                    });
                }
                // Every row gets a click listener from one of these branches: booked, open, or
                // neither.
                if (bean.isOpen()) {
                    newView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick((ScheduleBean) v.getTag());
                        }
                    });
                    newView.findViewById(R.id.item_content).setBackgroundColor(ContextCompat.getColor(mContext, R.color.green));
                } else if (!bean.isPlanned()) {
                    newView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick((ScheduleBean) v.getTag());
                        }
                    });
                    newView.findViewById(R.id.item_content).setBackgroundColor(ContextCompat.getColor(mContext, R.color.cmbkb_white));
                }

                mLayoutList.addView(newView);
            }
        } else {
            mLayoutList.addView(mScheduleAdd);
        }
    }

    /**
     * Slots belong to different groups when their statuses differ. When both have status 2, they
     * also differ if their order ids differ, so two neighbouring bookings with status 2 stay
     * separate rows.
     */
    private boolean dataChanged(ScheduleBean bean1, ScheduleBean bean2) {
        boolean changed = bean1.dnStatus != bean2.dnStatus;
        if (bean1.dnStatus == 2 && bean2.dnStatus == 2) {
            if (bean1.dnOrderId != bean2.dnOrderId) {
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Turns a slot index into a clock time: the hour is value / 2 and an odd index adds half an
     * hour. For example, 19 gives hour 9 with minutes "30", and the hour goes through addZero with
     * width 2.
     */
    private String getScheduleString(int value) {
        String result = addZero(TextUtils.StringValueOf(value / 2), 2) + ":" + (value % 2 == 0 ? "00" : "30");
        return result;
    }

    private void onItemClick(final ScheduleBean bean) {
        // A booked range opens its order only on the user's own schedule; when viewing another
        // soul id, the click does nothing.
        if (bean.isPlanned()) {
            if (soulId <= 0) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", bean.dnOrderId);
                openActivity(GuiderScheduleActivity.class, bundle);
            }
        } else if (bean.isOpen()) {
            // Open ranges on a past date cannot be deleted. Otherwise a confirmation dialog
            // deletes all period ids merged into the row.
            if (mCalendarView.getSelectDate() < System.currentTimeMillis()) {
                makeShortToast("已过去时间无法修改");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("确认删除吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delTime(bean.ids);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else {
            // Empty rows start the add screen with this row's first and last slot, which pre-fills
            // the free gap.
            if (mCalendarView.getSelectDate() < System.currentTimeMillis()) {
                makeShortToast("已过去时间无法添加时间段");
            } else {
                openAddActivity(bean);
            }
        }
    }

    /**
     * Long press shows the booker's name for a booked range and offers the same delete
     * confirmation for an open one, without checking whether the date is past.
     */
    private void onItemLongClick(final ScheduleBean bean) {
        if (bean.isPlanned()) {
            makeShortToast("预约人:" + bean.dnNickname);
        } else if (bean.isOpen()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("确认删除吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    delTime(bean.ids);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Deletes the given period ids in one request; on success only the day list is reloaded, and
     * the month markers are refreshed the next time onResume or month navigation runs.
     */
    private void delTime(List<Integer> delList) {
        ReqOpenTimeDel req = new ReqOpenTimeDel();
        req.dnPeriodIdList = delList;
        req.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "daily/delete", new TransToJson(req),
                new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int i, Response response) {
                        if (trans.isOk()) {
                            loadOpenTimeData(mCalendarView.getSelectDate());
                            makeShortToast("删除成功");
                        } else {
                            makeShortToast("删除失败");
                        }
                    }
                });
    }

    /**
     * Passes the selected date, the row's start slot and its last slot, and the raw soul id, so
     * the add screen applies the same rule for whose schedule it is.
     */
    private void openAddActivity(final ScheduleBean bean) {
        Bundle bundle = new Bundle();
        bundle.putLong("date", mCalendarView.getSelectDate());
        bundle.putInt("start", bean.dnTimeIndex);
        bundle.putInt("end", bean.getLastTime());
        bundle.putInt("intent_soulid", soulId);
        openActivity(ScheduleCalendarAddActivity.class, bundle);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, for example from the add screen,
        // so ranges added there appear here without a manual refresh.
        initMonthData();
        loadOpenTimeData(mCalendarView.getSelectDate());
        super.onResume();
    }
}
