/*
 * Lets the user view and change reminder settings: three on/off switches, a daily start–end window
 * picked from half-hour steps, and a set of weekday checkboxes. On creation it binds views, wires
 * listeners and builds the picker lists. It then posts a request to set/get, and the reply fills
 * the switches, time labels, checkboxes and picker positions. Switch changes are kept in three int
 * fields, the time window lives only in the two labels, and weekdays are read back from the
 * checkboxes when saving. Saving posts everything to set/sub and closes the screen once the server
 * answers OK.
 */
package com.quanomex.Quanomex.worktile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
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
import com.gardeno.weight.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 提醒设置
 */
public class RemindSettingActivity extends BaseActivity implements View.OnClickListener {
    private int soulId;
    private FrameLayout mFlServiceTime;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private ToggleButton mTbMSY;
    private ToggleButton mTbQD;
    private ToggleButton mTbLX;
    private Button mBtnRemindSave;
    /**
     * Each switch is held as 1 for on and 0 for off. The slide listeners update it and the save
     * request sends it unchanged. These starting values stand until a listener fires.
     */
    private int msySwitch = 1;
    private int qdSwitch = 1;
    private int lxSwitch = 0;
    private CheckBox mCbRemind1;
    private CheckBox mCbRemind2;
    private CheckBox mCbRemind3;
    private CheckBox mCbRemind4;
    private CheckBox mCbRemind5;
    private CheckBox mCbRemind6;
    private CheckBox mCbRemind7;
    private CustomTimerPickerView timerPickerView;

    private ArrayList<String> times;                        //滚轮显示的list1
    private ArrayList<ArrayList<String>> times2;            //滚轮显示的list2
    /**
     * s_mill is 1, so minu is 60 and hour is 3600: every time value in this class counts seconds
     * from midnight.
     */
    public final long s_mill = 1;
    private final long minu = s_mill * 60;
    public final long hour = s_mill * 60 * 60;
    /**
     * initTimePicker adds 1800 to this once per start entry, so it reaches 86400 after the lists
     * are built.
     */
    private long time = 0 ;                                //00:00
    private long second_time = minu * 30;                  //00:30
    private List<CheckBox> checkBoxes;                     //所有复选框装在一起
    private String xingqi = "";
    /**
     * Both start at 0 and keep their last value when the server's time string matches no wheel
     * entry.
     */
    private int start_postion;                            //起始时间在滚轮的位置
    private int end_postion;                             //结束时间在滚轮的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_setting);
        // Views must be found before listeners attach to them. The picker lists and picker must
        // exist before initData's reply searches those lists and calls setSelectOptions.
        initView();
        initListener();
        initTimePicker();
        initData();
    }

    private void initListener() {
        mFlServiceTime.setOnClickListener(this);
        mBtnRemindSave.setOnClickListener(this);
        mTbLX.setSlideListener(new ToggleButton.SlideListener() {
            @Override
            public void open() {
                lxSwitch = 1;
            }

            @Override
            public void close() {
                lxSwitch = 0;
            }
        });
        mTbMSY.setSlideListener(new ToggleButton.SlideListener() {
            @Override
            public void open() {
                msySwitch = 1;
            }

            @Override
            public void close() {
                msySwitch = 0;
            }
        });
        mTbQD.setSlideListener(new ToggleButton.SlideListener() {
            @Override
            public void open() {
                qdSwitch = 1;
            }

            @Override
            public void close() {
                qdSwitch = 0;
            }
        });
    }

    /**
     * 初始化请求
     */
    private void initData() {
        // A missing extra yields 0. For that value the user's own id is sent as dnSoulId, both
        // here and when saving.
        soulId = getIntent().getIntExtra("intent_soulid", 0);
        final ReqInitSetting reqInitSetting = new ReqInitSetting();
        reqInitSetting.dnToken = AppConfig.userBean.dnToken;
        reqInitSetting.dnUserId = AppConfig.userBean.dnUserId;
        reqInitSetting.dnSoulId = soulId == 0 ? AppConfig.userBean.dnUserId : soulId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "set/get", new TransToJson(reqInitSetting), new StringCallback() {

            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // A reply that is not OK, or that parses to null, leaves every control at its
                // layout default.
                if (trans.isOk()) {
                    RespInitSetting respInitSetting = trans.toJavaObj(RespInitSetting.class);
                    if (respInitSetting != null) {
                        // A server switch counts as on only when it equals exactly 1; 0 or any
                        // other number shows it off.
                        mTbQD.setState(respInitSetting.dnRoSw == 1);
                        mTbMSY.setState(respInitSetting.dnRiSw == 1);
                        mTbLX.setState(respInitSetting.dnMaSw == 1);
                        // An empty start or end time falls back to 00:00 or 24:00 for display.
                        mTvStartTime.setText(TextUtils.isEmpty(respInitSetting.dnBg) ? "00:00" : respInitSetting.dnBg + "");
                        mTvEndTime.setText(TextUtils.isEmpty(respInitSetting.dnEd) ? "24:00" : respInitSetting.dnEd + "");
                        String dnWkStr = respInitSetting.dnWkStr;
                        // dnWkStr lists weekday numbers separated by commas. Number n checks box
                        // n-1, so "1,3,5" ticks the first, third and fifth boxes. Each entry must
                        // parse as an integer from 1 to 7, or the lookup throws.
                        if (!TextUtils.isEmpty(dnWkStr)) {
                            if (dnWkStr.contains(",")) {
                                String[] weeks = dnWkStr.split(",");
                                for (int i = 0; i < weeks.length; i++) {
                                    checkBoxes.get(Integer.parseInt(weeks[i]) - 1).setChecked(true);
                                }
                            } else {
                                // A lone number such as "7" takes this branch and checks the
                                // seventh box.
                                if (dnWkStr.length() > 0) {
                                    checkBoxes.get(Integer.parseInt(dnWkStr) - 1).setChecked(true);
                                }
                            }
                        }
                        // This is a linear search for the wheel index of the saved start time, and
                        // the first match wins. A null or unmatched dnBg finds nothing and leaves
                        // start_postion unchanged.
                        for (int i = 0; i < times.size(); i++) {
                            if (times.get(i).equals(respInitSetting.dnBg)) {
                                start_postion = i;
                                break;
                            }
                        }
                        // Every end list is the same object, so searching the first one gives the
                        // end index for any start.
                        for (int i = 0; i < times2.get(0).size(); i++) {
                            if (times2.get(0).get(i).equals(respInitSetting.dnEd)) {
                                end_postion = i;
                                break;
                            }
                        }
                        timerPickerView.setSelectOptions(start_postion, end_postion);
                    }
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
            }
        });
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        times = new ArrayList<>();
        times2 = new ArrayList<>();

        //获取滚轮时间list1
        for (int i = 0; i <= 47; i++) {
            String s = converTime2HHmm(time);
            times.add(s);
            time = time + 1800;
        }

        //获取滚轮时间list2，最后一项为23:59
        ArrayList<String> tempTimes = new ArrayList<>();
        for (int i = 0; i <= 47; i++) {
            String s = converTime2HHmm(second_time);
            tempTimes.add(s);
            // End entries run from 00:30 in 1800-second steps. After i == 46 (value 84600, shown
            // as 23:30) only 1740 is added, so the last entry is 86340, shown as 23:59, and never
            // 24:00.
            if (i == 46) {
                second_time += 1740;
            } else {
                second_time += 1800;
            }
        }

        // The same tempTimes list is added once per start entry. Every start therefore offers
        // identical end choices, and a change to one list shows in all 48.
        for (int i = 0; i <= 47; i++) {
            times2.add(tempTimes);
        }

        timerPickerView = new CustomTimerPickerView<String>(this);
        timerPickerView.setPicker(times, times2, null, true);
        timerPickerView.setCyclic(false, false, false);
        timerPickerView.setTitle("开始时间", "结束时间");
        timerPickerView.setOnoptionsSelectListener(new CustomTimerPickerView.OnOptionsSelectListener() {
            @Override
            public void onHithertoClick() {

            }

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // 返回的分别是三个级别的选中位置
                String startTime = times.get(options1);
                String stopTime = times2.get(0).get(option2);
                String[] arr_start = startTime.split(":");
                String[] arr_stop = stopTime.split(":");
                // Both times are compared as minutes since midnight. Start 09:00 is 540 and end
                // 08:30 is 510, so that choice is refused with a toast and the labels keep their
                // old text. Equal times are refused as well.
                if ((Integer.parseInt(arr_start[0]) * 60 + Integer.parseInt(arr_start[1])) >= (Integer.parseInt(arr_stop[0]) * 60 + Integer.parseInt(arr_stop[1]))) {
                    makeShortToast("开始时间应小于结束时间");
                    return;
                }
                mTvStartTime.setText(startTime);
                mTvEndTime.setText(stopTime);
            }
        });
    }

    @Override
    protected void initView() {
        // The order of this list fixes the weekday numbering: the box at index k-1 stands for
        // number k, both when loading and when saving.
        checkBoxes = new ArrayList<>();
        mTbMSY = (ToggleButton) findViewById(R.id.tb_mashangyue);
        mTbQD = (ToggleButton) findViewById(R.id.tb_qd);
        mTbLX = (ToggleButton) findViewById(R.id.tb_lianxian);
        mFlServiceTime = (FrameLayout) findViewById(R.id.fl_serivce_time);
        mTvStartTime = (TextView) findViewById(R.id.tv_remind_start);
        mTvEndTime = (TextView) findViewById(R.id.tv_remind_end);
        mBtnRemindSave = (Button) findViewById(R.id.btn_remind_save);
        mCbRemind1 = (CheckBox) findViewById(R.id.cb_remind_1);
        mCbRemind2 = (CheckBox) findViewById(R.id.cb_remind_2);
        mCbRemind3 = (CheckBox) findViewById(R.id.cb_remind_3);
        mCbRemind4 = (CheckBox) findViewById(R.id.cb_remind_4);
        mCbRemind5 = (CheckBox) findViewById(R.id.cb_remind_5);
        mCbRemind6 = (CheckBox) findViewById(R.id.cb_remind_6);
        mCbRemind7 = (CheckBox) findViewById(R.id.cb_remind_7);
        checkBoxes.add(mCbRemind1);
        checkBoxes.add(mCbRemind2);
        checkBoxes.add(mCbRemind3);
        checkBoxes.add(mCbRemind4);
        checkBoxes.add(mCbRemind5);
        checkBoxes.add(mCbRemind6);
        checkBoxes.add(mCbRemind7);
    }

    /**
     * Closes the screen without posting any change.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_serivce_time:
                timerPickerView.show(false, true);
                break;
            case R.id.btn_remind_save:
                postRemind();
                break;
        }
    }


    private void postRemind() {
        // Cleared first so that text from an earlier save cannot leak into this one.
        xingqi = "";
        // Checked boxes are joined in index order: ticking the first, third and fifth gives
        // "1,3,5", and ticking none gives an empty string.
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                if (TextUtils.isEmpty(xingqi)) {
                    xingqi = (i + 1) + "";
                } else {
                    xingqi = xingqi + "," + (i + 1);
                }
            }
        }
        Log.e("xingqi", xingqi);
        final ReqRemindSetting reqSetting = new ReqRemindSetting();
        reqSetting.dnToken = AppConfig.userBean.dnToken;
        reqSetting.dnUserId = AppConfig.userBean.dnUserId;
        reqSetting.dnSoulId = soulId == 0 ? AppConfig.userBean.dnUserId : soulId;
        // The window is read from the labels, so whatever they last showed is what gets saved: a
        // server value, the fallback text or a picker choice.
        reqSetting.dnBg = String.valueOf(mTvStartTime.getText());
        reqSetting.dnEd = String.valueOf(mTvEndTime.getText());
        reqSetting.dnMaSw = lxSwitch;
        reqSetting.dnRiSw = msySwitch;
        reqSetting.dnRoSw = qdSwitch;
        reqSetting.dnWkStr = xingqi;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "set/sub", new TransToJson(reqSetting), new StringCallback() {

            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Only an OK reply shows the toast and closes the screen. On any other reply the
                // user stays on the page and can save again.
                if (trans.isOk()) {
                    makeShortToast("设置成功");
                    finish();
                }
                xingqi = "";
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                xingqi = "";
            }
        });
    }

    /**
     * Splits a seconds-since-midnight count into zero-padded hours and minutes. For example, 84600
     * gives 84600/3600 = 23 hours and (84600%3600)/60 = 30 minutes, so "23:30". Leftover seconds
     * below a minute are dropped, and 86400 or more gives hours of 24 or above.
     */
    public String converTime2HHmm(long time) {
        long thour = time / (hour);
        long tminu = (time % (hour)) / (minu);
        return String.format("%s:%s", thour < 10 ? "0" + thour : thour, tminu < 10 ? "0" + tminu : tminu);
    }
}
