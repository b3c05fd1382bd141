/*
 * Lets the user book a timed session with the user whose id is in MyApplication.chatTo and pay for
 * it. It loads that user's profile to build a service-type picker with hourly prices and fetches
 * the bookable days. When a day is tapped it fetches that day's open half-hour slot indices and
 * opens a start/end picker, which rejects a past start, gaps, non-positive spans and spans over
 * two hours before showing total hours and fee. Submitting posts an order with the chosen pay
 * channel. A balance payment or a response without a charge goes straight to
 * ReserveResultActivity; otherwise Pingpp takes over and its outcome arrives in onActivityResult.
 * beginTime, endTime, hour and fee are shared state: the time picker sets the first two,
 * updatePrice derives hour and the fee text, and submit refuses to run until they are filled.
 */
package com.quanomex.Quanomex.reserve;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqCreateReserve;
import com.quanomex.Quanomex.bean.ReqSoulDoctorFitdays;
import com.quanomex.Quanomex.bean.ReqSouldoctorfitdayperiod;
import com.quanomex.Quanomex.bean.ReserveOrderBean;
import com.quanomex.Quanomex.bean.RespPaymentOrder;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.response.RespEndOrder;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.chat.PopupPayOrderView;
import com.quanomex.Quanomex.customview.CustomDateView;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.pickerview.view.OptionsPickerView;
import com.quanomex.Quanomex.utils.DateUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;
import com.pingplusplus.android.Pingpp;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即预约界面
 */
public class ReserveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as orderType in every create-order request made from this screen.
     */
    private static final int orderType_reserve = 3;//立即预约
    /**
     * When a caller passes this under INTENT_FROM_KEY, the activity finishes itself after a
     * successful booking instead of staying open for another one.
     */
    public static final int FROM_CHATACTIVITY = 100;//立即预约的Intent_from对应的值
    /**
     * The same key is forwarded, with the received value, to ReserveResultActivity on success.
     */
    public static final String INTENT_FROM_KEY = "intent_from_key";

    protected TextView reserveNickname;
    protected MoodRing reserveUserMood;
    protected ImageView reserveUserAvatar;
    protected ImageView reserveUserAvatarBg;
    protected ImageView reserveUserLevel;

    private ImageView reserveBack;
    /**
     * Gives currentDate its yyyy-MM-dd form; a day cell's tag must use the same form for the "is
     * it today" check in souldoctorfitdayperiod to match.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Taken from the tapped day cell's tag, the part before the comma; stays null until a day is
     * tapped, and the time pickers refuse to open while it is empty.
     */
    private String dateValue;
    private String weekValue;
    /**
     * Today's date, captured once in onCreate and compared with dateValue to decide whether past
     * slots must be dropped.
     */
    private String currentDate;

    private PopupPayOrderView payOrderView;
    /**
     * Day strings from the server, handed to the date view; prepareData only appends to this list.
     */
    List<String> days = new ArrayList<String>();
    private CustomDateView dateView;
    private TextView choose_date_txt;
    private TextView choose_week_txt;
    private TextView start_time_txt, end_time_txt;
    private TextView totaltime_txt;
    private TextView fee_txt;

    private EditText describe_edit;
    private ImageView yue_checked_img, zhifubao_checked_img, weixin_checked_img, bank_checked_img;
    private RelativeLayout yue_layout, zhifubao_layout, weixin_layout, bank_layout;
    private TextView submit_btn;
    private OptionsPickerView pvOptions;
    private TextView fontsize_txt;
    private TextView reserve_type_price;
    private TextView tv_service_type;
    private TextView mAddress;
    private TextView tvZk;
    private int dnDoctorId;
    /**
     * Maximum description length, used both in the counter text and in the length check in
     * afterTextChanged.
     */
    private int num = 200;
    /**
     * Open slot indices for the chosen day that are not earlier than the current slot, in server
     * order; used to turn picker positions back into indices and to test whether a span is
     * continuous.
     */
    private ArrayList<Integer> itemValue = new ArrayList<Integer>();
    /**
     * Start-time labels for the first picker column, without duplicates.
     */
    private ArrayList<String> item1 = new ArrayList<String>();
    /**
     * End-time labels for the second picker column, without duplicates.
     */
    private ArrayList<String> item2 = new ArrayList<String>();
    /**
     * Display names here and price-map keys in serviceTypesKey are read with the same picker
     * position, so both lists must end up in the same order.
     */
    private ArrayList<String> serviceTypes = new ArrayList<String>();
    private ArrayList<String> serviceTypesKey = new ArrayList<String>();
    private OptionsPickerView pvServiceTypeOptions;
    /**
     * Pay channel code sent as payChannel; "yue" is the default and is the one channel that never
     * starts an external payment.
     */
    private String payType = "yue";
    private int yuYueFlag = -1;    //标记
    private UserBean mUserBean;
    private int gap = 30;    //相差30分钟
    private String beginTime = ""; //预约开始时间
    private String endTime = "";   //预约结束时间
    /**
     * One of the UserInfo.ServicePrice constants, set in onServiceTypeSelect and sent as
     * dnServiceType.
     */
    private int mServiceType; //服务类型
    /**
     * Set from the selected service's price after integer division by 100; multiplied by hour in
     * updatePrice.
     */
    private double fee = 0.0d;    //每小时的价格（单位：元）
    /**
     * Written only by updatePrice, rounded to two decimals; submit treats 0 as a span that is too
     * short.
     */
    private float hour;          //预约时间段里几小时
    /**
     * Profile price map holding the keys dnQt, dnZx and dnMx and their matching dn...State flags.
     */
    private Map<String, Integer> mServicePrice;
    private int fromType;    //来源界面
    /**
     * Holds exactly one list, item2, because the picker takes one second-column list per
     * first-column entry; the select listener therefore always reads index 0.
     */
    private ArrayList<ArrayList<String>> itemData2 = new ArrayList<ArrayList<String>>();

    /**
     * Raised just before the watcher restores the previous text, so the change events caused by
     * that restore are neither checked nor used to overwrite temp.
     */
    private boolean resetText;
    /**
     * Caret end position saved before each user edit.
     */
    private int cursorPos;

    /**
     * Used with matches(), so the whole inserted chunk must fit one alternative. The first accepts
     * a run of three or more ASCII letters, digits, characters in U+2E80 to U+9FFF, whitespace,
     * punctuation or math, currency and modifier symbols; the others are an @-prefixed domain form
     * and short fixed-length character-class runs. Characters outside all of these, such as emoji,
     * make an insertion fail.
     */
    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]|[\\s\\p{P}\\p{Sm}\\p{Sc}\\p{Sk}]){3,}|@" +
            "(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?" +
            "|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}" +
            "|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    private Pattern pattern = Pattern.compile(reg);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extra, popup and currentDate are set before initView, because initView's
        // callbacks and the slot handling read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        fromType = getIntent().getIntExtra(INTENT_FROM_KEY, 0);
        // The user cannot dismiss the popup until a successful payment in onActivityResult makes
        // it cancelable.
        payOrderView = new PopupPayOrderView(this);
        payOrderView.setCancelable(false);
        // Published globally so other code can reach this popup; onDestroy clears the reference
        // only if it still points at this one.
        MyApplication.sPayOrderView = payOrderView;
        currentDate = mDateFormat.format(System.currentTimeMillis());
        // The booked user's id; every profile, day, slot and order request below uses it.
        dnDoctorId = MyApplication.chatTo;
        initView();
    }

    @Override
    protected void initView() {
        reserveNickname = (TextView) findViewById(R.id.reserve_nickname);
        reserveUserMood = (MoodRing) findViewById(R.id.common_mood_ring);
        reserveUserAvatar = (ImageView) findViewById(R.id.common_avatar);
        reserveUserAvatarBg = (ImageView) findViewById(R.id.common_avatar_bg);
        reserveUserLevel = (ImageView) findViewById(R.id.common_level);
        reserveBack = (ImageView) findViewById(R.id.reserve_back);
        reserveBack.setOnClickListener(this);
        tv_service_type = (TextView) findViewById(R.id.tv_service_type);
        tv_service_type.setOnClickListener(this);
        reserve_type_price = (TextView) findViewById(R.id.reserve_type_price);
        mAddress = (TextView) findViewById(R.id.tv_address);
        tvZk = (TextView) findViewById(R.id.tv_zk);
        // Shows the cached name at once, before the network refresh below completes.
        UserBean user = UserCache.getInstance().getUser(dnDoctorId);
        user.displayMajiaName(reserveNickname, MyApplication.getInstance().otherIdentity);
        // The handler runs when the lookup ends: what 0 means failure, otherwise obj carries the
        // user id. The service picker and the first price are built only here, so until this
        // succeeds tapping the service type does nothing.
        UserCache.getInstance().getUserByNetwork(dnDoctorId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    makeShortToast("请稍后再试");
                } else {
                    mUserBean = UserCache.getInstance().getUser(Integer.parseInt(TextUtils.StringValueOf(msg.obj)));
                    mUserBean.displayMajiaAvatar(reserveUserAvatar, mContext,MyApplication.getInstance().otherIdentity);
                    mUserBean.displayAvatarBg(reserveUserAvatarBg);
                    mUserBean.displayMoodRing(reserveUserMood);
                    mUserBean.displayLevel(reserveUserLevel);
                    mServicePrice = mUserBean.getServicePrice();
                    pvServiceTypeOptions = new OptionsPickerView(ReserveActivity.this);
                    // Each offered service whose state flag is positive becomes an entry. The
                    // face-to-face name is appended while its key is inserted at the front, and
                    // sortTypes realigns both: with map order dnQt, dnMx, dnZx the names become
                    // 倾听, 面对面, 咨询 and the keys dnMx, dnQt, dnZx, which sortTypes turns into 倾听,
                    // 咨询, 面对面 and dnQt, dnZx, dnMx.
                    Set<String> typeKeys = mServicePrice.keySet();
                    Iterator<String> iterator = typeKeys.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if ("dnQt".equals(key)) {
                            if (mServicePrice.get("dnQtState") > 0) {
                                serviceTypes.add("在线倾听");
                                serviceTypesKey.add(key);
                            }
                        }
                        if ("dnZx".equals(key)) {
                            if (mServicePrice.get("dnZxState") > 0) {
                                serviceTypes.add("在线咨询");
                                serviceTypesKey.add(key);
                            }
                        }
                        if ("dnMx".equals(key)) {
                            if (mServicePrice.get("dnMxState") > 0) {
                                serviceTypes.add("面对面咨询");
                                serviceTypesKey.add(0, key);
                            }
                        }
                    }
                    sortTypes();
                    pvServiceTypeOptions.setPicker(serviceTypes);
                    pvServiceTypeOptions.setCyclic(false);
                    pvServiceTypeOptions.setSelectOptions(0);
                    pvServiceTypeOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            ReserveActivity.this.onServiceTypeSelect(options1);
                        }
                    });
                    // Preselects the first entry so the price and service type are set without
                    // opening the picker; with no offered service the list is empty and nothing is
                    // selected.
                    if (ReserveActivity.this.serviceTypesKey.size() > 0) {
                        onServiceTypeSelect(0);
                    }
                }

            }
        });
        choose_date_txt = (TextView) findViewById(R.id.choose_date_txt);
        choose_week_txt = (TextView) findViewById(R.id.choose_week_txt);
        start_time_txt = (TextView) findViewById(R.id.start_time_txt);
        start_time_txt.setOnClickListener(this);
        end_time_txt = (TextView) findViewById(R.id.end_time_txt);
        end_time_txt.setOnClickListener(this);
        totaltime_txt = (TextView) findViewById(R.id.totaltime_txt);
        fee_txt = (TextView) findViewById(R.id.fee_txt);
        describe_edit = (EditText) findViewById(R.id.describe_edit);
        fontsize_txt = (TextView) findViewById(R.id.fontsize_txt);
        yue_layout = (RelativeLayout) findViewById(R.id.yue_layout);
        yue_layout.setOnClickListener(this);
        yue_checked_img = (ImageView) findViewById(R.id.yue_checked_img);
        zhifubao_layout = (RelativeLayout) findViewById(R.id.zhifubao_layout);
        zhifubao_layout.setOnClickListener(this);
        zhifubao_checked_img = (ImageView) findViewById(R.id.zhifubao_checked_img);
        weixin_layout = (RelativeLayout) findViewById(R.id.weixin_layout);
        weixin_layout.setOnClickListener(this);
        weixin_checked_img = (ImageView) findViewById(R.id.weixin_checked_img);
        bank_layout = (RelativeLayout) findViewById(R.id.bank_layout);
        bank_layout.setOnClickListener(this);
        bank_checked_img = (ImageView) findViewById(R.id.bank_checked_img);
        submit_btn = (TextView) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);

        // The discount is a fraction; only a value strictly between 0 and 1 is shown, in tenths,
        // so 0.85 becomes 8.5 via the "0.0" format and the button reads 支付（8.5折）.
        if (AppConfig.userBean.dnDiscount < 1 && AppConfig.userBean.dnDiscount > 0) {
            DecimalFormat format = new DecimalFormat("0.0");
            submit_btn.setText("支付（" + format.format(AppConfig.userBean.dnDiscount * 10) + "折）");
        } else {
            submit_btn.setText("支付");
        }

        // Rejects inserted chunks that fail the pattern and keeps the live character counter in
        // step with the text.
        describe_edit.addTextChangedListener(new TextWatcher() {
            private String temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshots the text before each user edit so a rejected insertion can be undone
                // by restoring it.
                if (!resetText) {
                    cursorPos = describe_edit.getSelectionEnd();
                    temp = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //不允许输入表情
                if (!resetText) {
                    // Only insertions of three or more characters are checked. The inserted text
                    // is taken from where the change starts, and it is kept
                    // only if it matches the whole of reg. Otherwise the previous text is
                    // restored.
                    if (count >= 3) {
                        CharSequence input = s.subSequence(start, start + count);
                        Matcher matcher = pattern.matcher(input.toString());
                        if (!matcher.matches()) {
                            // The flag goes up before setText because setText runs this watcher
                            // again right away; that nested call takes the else branch.
                            resetText = true;
                            describe_edit.setText(temp);
                            // Forces a redraw of the restored text before the toast appears.
                            describe_edit.invalidate();
                            Toast.makeText(ReserveActivity.this, "不支持表情输入", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // Consumes the flag on the change caused by the restore, so the next user edit
                    // is checked again.
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter shows the current length against num, for example 12/200字.
                fontsize_txt.setText(s.length() + "/" + num + "字");
                selectionStart = describe_edit.getSelectionStart();
                selectionEnd = describe_edit.getSelectionEnd();
                // Compares the text from before this edit with num; when it is longer, the
                // character just before the caret is deleted, the text re-set and the caret moved
                // back to the saved end position.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    describe_edit.setText(s);
                    describe_edit.setSelection(tempSelection);
                }
            }

        });

        dateView = (CustomDateView) findViewById(R.id.dateView);
        pvOptions = new OptionsPickerView(ReserveActivity.this);
        // Runs when the user confirms a start and end. Both are built as yyyy-MM-dd HH:mm:ss
        // strings on dateValue, and beginTime and endTime are replaced only if the start is not
        // past, the slots between are all open, the span is positive and at most two hours. For
        // example 09:00 to 10:30 gives 1.5 hours and is accepted, while 09:00 to 11:30 gives 2.5
        // and is refused.
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                choose_date_txt.setText(dateValue);
                choose_week_txt.setText(weekValue);
                String newBeginTime = dateValue + " " + item1.get(options1) + ":00";
                String newEndTime = dateValue + " " + itemData2.get(0).get(option2) + ":00";
                long currentTime = System.currentTimeMillis();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A parse failure is only logged and the remaining checks still run.
                try {
                    Date beginDate = df.parse(newBeginTime);
                    if (beginDate.getTime() < currentTime) {
                        makeShortToast("开始时间不能小于当前时间");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Picker positions are mapped back to slot indices through itemValue for the
                // continuity check.
                int endTimeIndex = itemValue.get(option2);
                int startTimeIndex = itemValue.get(options1);

                // checkTimeContinu returns true when it finds a gap, so true here means reject.
                if (checkTimeContinu(startTimeIndex, endTimeIndex)) {
                    makeShortToast("时间段必须连续！");
                } else {
                    float hours = getDistanceTimes(newBeginTime, newEndTime);
                    // A span of 0 means getDistanceTimes already showed its order message or could
                    // not parse, so nothing more is shown.
                    if (hours > 0) {
                        if (hours > 2) {
                            makeShortToast("预约时间不能超过2小时");
                        } else {
                            start_time_txt.setText(item1.get(options1));
                            start_time_txt.setTextColor(ContextCompat.getColor(mContext, R.color.chromeColor));
                            end_time_txt.setText(itemData2.get(0).get(option2));
                            end_time_txt.setTextColor(ContextCompat.getColor(mContext, R.color.chromeColor));
                            beginTime = newBeginTime;
                            endTime = newEndTime;
                            updatePrice();
                        }
                    }
                }
            }
        });
        // Runs after all views are bound, because its request and its date header write to them.
        prepareData();
    }

    /**
     * 排序新定义的服务类型,面对面咨询放在最后
     */
    private void sortTypes() {
        // Moves the first face-to-face name and the first dnMx key to the end of their lists,
        // leaving the other entries in order, so the two lists share positions.
        int i = serviceTypes.size();
        for (int j = 0; j < i; j++) {
            if (serviceTypes.get(j).equals("面对面咨询")) {
                serviceTypes.remove(j);
                serviceTypes.add(serviceTypes.size(), "面对面咨询");
                break;
            }
        }
        i = serviceTypesKey.size();
        for (int j = 0; j < i; j++) {
            if (serviceTypesKey.get(j).equals("dnMx")) {
                serviceTypesKey.remove(j);
                serviceTypesKey.add(serviceTypesKey.size(), "dnMx");
                break;
            }
        }
    }

    /**
     * 在服务类型方式选择框点击确定后调用
     */

    private void onServiceTypeSelect(int position) {
        // position indexes serviceTypesKey, which sortTypes keeps aligned with the picker entries.
        // Map prices are divided by 100 with integer division, so 15050 becomes 150 and any
        // remainder is dropped.
        int price = 0;
        String type = "";
        boolean havePrice = false;
        if ("dnQt".equals(serviceTypesKey.get(position))) {
            price = mServicePrice.get("dnQt") / 100;
            type = "在线倾听";
            havePrice = true;
            mServiceType = UserInfo.ServicePrice.SERVICE_ONLINE_L;
            mAddress.setVisibility(View.GONE);
        }
        if ("dnZx".equals(serviceTypesKey.get(position))) {
            price = mServicePrice.get("dnZx") / 100;
            type = "在线咨询";
            havePrice = true;
            mServiceType = UserInfo.ServicePrice.SERVICE_ONLINE_I;
            mAddress.setVisibility(View.GONE);
        }
        if ("dnMx".equals(serviceTypesKey.get(position))) {
            price = mServicePrice.get("dnMx") / 100;
            mServiceType = UserInfo.ServicePrice.SERVICE_FF;
            type = "面对面咨询";
            havePrice = true;
            // The address is shown only for face-to-face service when the profile has one;
            // choosing an online type hides it again.
            if (!TextUtils.isEmpty(mUserBean.dnServiceAddress)) {
                mAddress.setVisibility(View.VISIBLE);
                mAddress.setText(mUserBean.dnServiceAddress);
            }
        }
        if (!havePrice) {
            makeShortToast("该心灵师未开放预约");
        } else {
            // A price of 0 or less leaves the previous fee, label and button state as they were,
            // but the total is still recomputed.
            if (price > 0) {
                this.fee = price;
                reserve_type_price.setText(type + "：" + price + "元/小时");
                tv_service_type.setText(type);
                submit_btn.setEnabled(true);
            }
            updatePrice();
        }
    }

    /**
     * 判断选择的时间段是否连续
     */
    private boolean checkTimeContinu(int startTimeIndex, int endTimeIndex) {
        // Returns true when some index from startTimeIndex up to endTimeIndex minus one is missing
        // from itemValue. With itemValue 18, 19, 21: start 18 and end 21 miss 20 and return true,
        // start 18 and end 19 return false. Equal indices, or an end below the start, return
        // false; the span check then handles the reversed case.
        int sapce = endTimeIndex - startTimeIndex;
        if (sapce == 0) {
            return false;
        }
        for (int i = startTimeIndex; i < endTimeIndex; i++) {
            if (!itemValue.contains(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取日期之间相差多少小时
     */
    private float getDistanceTimes(String beginTime, String endTime) {
        // Returns the span in hours as a float: 09:00:00 to 10:30:00 is 5400 seconds, so 1.5. When
        // the start is not before the end it shows a message and returns 0; on a parse error sec
        // stays 0, so 0 is returned with no message.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date one;
        Date two;
        long sec = 0;
        try {
            one = df.parse(beginTime);
            two = df.parse(endTime);
            long time1 = one.getTime();
            long time2 = two.getTime();
            if (time1 >= time2) {
                makeShortToast("开始时间不能小于结束时间");
                return 0;
            }
            long diff = time2 - time1;
            sec = diff / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        float hour = (sec / 60f / 60);
        return hour;
    }

    @Override
    public void onClick(View v) {
        // Every clickable view on the screen lands here. Each pay-channel row sets payType and
        // swaps the four radio images so only the tapped row shows the checked image.
        switch (v.getId()) {
            case R.id.yue_layout:
                payType = "yue";
                zhifubao_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                weixin_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                bank_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                yue_checked_img.setImageResource(R.mipmap.icon_yy_radio_check);
                break;
            case R.id.reserve_back:
                finish();
                break;
            case R.id.date1:
                // Each day cell's tag holds the date and the weekday separated by a comma.
                // dateView.switchTextColor is called before this cell's own background and colour
                // are set, and the slot request then opens the time picker.
                dateValue = ((TextView) v).getTag().toString().split(",")[0];
                weekValue = ((TextView) v).getTag().toString().split(",")[1];
                dateView.switchTextColor();
                ((TextView) v).setBackgroundResource(R.drawable.date_selected_bg);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                souldoctorfitdayperiod();
                break;
            case R.id.date2:
                dateValue = ((TextView) v).getTag().toString().split(",")[0];
                weekValue = ((TextView) v).getTag().toString().split(",")[1];
                dateView.switchTextColor();
                ((TextView) v).setBackgroundResource(R.drawable.date_selected_bg);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                souldoctorfitdayperiod();
                break;
            case R.id.date3:
                dateValue = ((TextView) v).getTag().toString().split(",")[0];
                weekValue = ((TextView) v).getTag().toString().split(",")[1];
                dateView.switchTextColor();
                ((TextView) v).setBackgroundResource(R.drawable.date_selected_bg);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                souldoctorfitdayperiod();
                break;
            case R.id.date4:
                dateValue = ((TextView) v).getTag().toString().split(",")[0];
                weekValue = ((TextView) v).getTag().toString().split(",")[1];
                dateView.switchTextColor();
                ((TextView) v).setBackgroundResource(R.drawable.date_selected_bg);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                souldoctorfitdayperiod();
                break;
            case R.id.date5:
                dateValue = ((TextView) v).getTag().toString().split(",")[0];
                weekValue = ((TextView) v).getTag().toString().split(",")[1];
                dateView.switchTextColor();
                ((TextView) v).setBackgroundResource(R.drawable.date_selected_bg);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                souldoctorfitdayperiod();
                break;
            case R.id.date6:
                dateValue = ((TextView) v).getTag().toString().split(",")[0];
                weekValue = ((TextView) v).getTag().toString().split(",")[1];
                dateView.switchTextColor();
                ((TextView) v).setBackgroundResource(R.drawable.date_selected_bg);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                souldoctorfitdayperiod();
                break;
            case R.id.date7:
                dateValue = ((TextView) v).getTag().toString().split(",")[0];
                weekValue = ((TextView) v).getTag().toString().split(",")[1];
                dateView.switchTextColor();
                ((TextView) v).setBackgroundResource(R.drawable.date_selected_bg);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                souldoctorfitdayperiod();
                break;
            case R.id.start_time_txt:
            case R.id.end_time_txt:
                // Both time labels open the same picker, which has no slots until a day has been
                // chosen.
                if (TextUtils.isEmpty(dateValue)) {
                    makeShortToast("请选择日期");
                } else {
                    pvOptions.show();
                }
                break;
            case R.id.tv_service_type:
                // Stays null until the profile request has succeeded.
                if (pvServiceTypeOptions != null) {
                    pvServiceTypeOptions.show();
                }
                break;
            case R.id.zhifubao_layout:
                payType = "alipay";
                yue_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                weixin_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                bank_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                zhifubao_checked_img.setImageResource(R.mipmap.icon_yy_radio_check);
                break;
            case R.id.weixin_layout:
                payType = "wx";
                yue_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                zhifubao_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                bank_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                weixin_checked_img.setImageResource(R.mipmap.icon_yy_radio_check);
                break;
            case R.id.bank_layout:
                payType = "upacp";
                yue_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                zhifubao_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                weixin_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                bank_checked_img.setImageResource(R.mipmap.icon_yy_radio_check);
                break;
            case R.id.submit_btn:
                // Checks run in order: times chosen, nonzero hour, non-empty trimmed description.
                // The button is disabled before the request so a second tap cannot send a
                // duplicate order; questionreward enables it again on every response path except
                // the external payment, which waits for onActivityResult.
                if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
                    Toast.makeText(this, "请选择预约时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (hour == 0) {
                    makeShortToast("预约时间最少为半个小时");
                    return;
                }
                String discribValue = describe_edit.getText().toString().trim();
                if (TextUtils.isEmpty(discribValue)) {
                    Toast.makeText(this, "描述不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    submit_btn.setEnabled(false);
                    questionreward();
                }
                break;
        }
    }

    /**
     * Requests the bookable days, appends them to days and hands them to dateView; a non-ok
     * response shows nothing. The header meanwhile shows today's date and weekday straight away.
     */
    private void prepareData() {
        ReqSoulDoctorFitdays reqSoulDoctorFitdays = new ReqSoulDoctorFitdays();
        reqSoulDoctorFitdays.dnDoctorId = dnDoctorId;
        reqSoulDoctorFitdays.dnToken = AppConfig.userBean.dnToken;
        reqSoulDoctorFitdays.dnUserId = AppConfig.userBean.dnUserId;
        TransToJson transToJson = new TransToJson(reqSoulDoctorFitdays);
        // The request wrapper carries dnPlatType 0; the slot request sets the same value.
        transToJson.dnPlatType = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "souldoctorfitdays", transToJson,
                new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        JSONObject ob;
                        try {
                            ob = new JSONObject(s);
                            if (trans.isOk()) {
                                JSONObject dnData = ob.getJSONObject("dnData");
                                if (dnData != null) {
                                    JSONArray daysJson = dnData.getJSONArray("days");
                                    if (days != null) {
                                        for (int i = 0; i < daysJson.length(); i++) {
                                            days.add(daysJson.getString(i));
                                        }
                                        dateView.initDateTime(ReserveActivity.this, days);
                                    } else {
                                        makeShortToast("未开放时间段");
                                    }
                                } else {
                                    makeShortToast("未开放时间段");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        makeShortToast("连接服务器失败");
                    }
                });
        // Calendar.DAY_OF_WEEK runs 1 to 7 with Sunday as 1, matching the indices of
        // getShortWeekdays, whose index 0 is empty.
        choose_date_txt.setText(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        choose_week_txt.setText(new DateFormatSymbols().getShortWeekdays()[
                Calendar.getInstance().get(Calendar.DAY_OF_WEEK)].toUpperCase(Locale.getDefault()));
    }


    /**
     * Does nothing until both times are set, for example when a service is chosen first. hour is
     * rounded by formatting and parsing back, so 1.3333 becomes 1.33; with fee 150 the text reads
     * ￥199.50元.
     */
    private void updatePrice() {
        if (TextUtils.isNotEmpty(beginTime) && TextUtils.isNotEmpty(endTime)) {
            hour = getDistanceTimes(beginTime, endTime);
            DecimalFormat fnum = new DecimalFormat("##0.00");
            hour = Float.parseFloat(fnum.format(hour));
            totaltime_txt.setText("共计" + hour + "小时");

            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);
            fee_txt.setText("￥" + nf.format(fee * hour) + "元");
        }
    }

    /**
     * Loads the open slot indices for dateValue. On every successful callback the previous lists
     * are cleared first, so slots from another day never mix in. Each kept index becomes a start
     * and end label through DateUtils.getScheduleTimeString, duplicate labels are skipped, and the
     * picker is filled and opened at once.
     */
    private void souldoctorfitdayperiod() {
        choose_date_txt.setText(dateValue);
        choose_week_txt.setText(weekValue);
        ReqSouldoctorfitdayperiod req = new ReqSouldoctorfitdayperiod();
        req.dnDoctorId = dnDoctorId;
        req.dnDate = dateValue;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;

        TransToJson transToJson = new TransToJson(req);
        transToJson.dnPlatType = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "souldoctorfitdayperiod", transToJson,
                new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        itemValue.clear();
                        item1.clear();
                        item2.clear();
                        itemData2.clear();
                        JSONObject ob;
                        try {
                            ob = new JSONObject(s);
                            if (trans.isOk()) {
                                JSONObject dnData = ob.getJSONObject("dnData");
                                if (dnData != null) {
                                    JSONArray periodsJson = dnData.getJSONArray("periods");

                                    int begin = 0;
                                    // For today, slots before the next half hour are dropped: at
                                    // 09:40 getTimeIndex returns 20, so indices 0 to 19 are
                                    // skipped.
                                    if (currentDate.equals(dateValue)) {
                                        begin = getTimeIndex(new SimpleDateFormat("HH:mm").format(System.currentTimeMillis()));
                                    }
                                    for (int i = 0; i < periodsJson.length(); i++) {
                                        int indexValue = periodsJson.getInt(i);
                                        if (indexValue >= begin) {
                                            itemValue.add(indexValue);
                                            String[] timeSpace = DateUtils.getScheduleTimeString(periodsJson.getInt(i));
                                            if (!item1.contains(timeSpace[0])) {
                                                item1.add(timeSpace[0]);
                                            }
                                            if (!item2.contains(timeSpace[1])) {
                                                item2.add(timeSpace[1]);
                                            }
                                        }
                                    }

                                    // With no label left the picker is not refilled and stays
                                    // unopened.
                                    if (item1.size() <= 0) {
                                        makeShortToast("该心灵师，今日已无可预约时间！");
                                        return;
                                    }
                                    itemData2.add(item2);
                                    // The picker is loaded with the start labels in the first
                                    // column and the single end-label list in the second.
                                    pvOptions.setPicker(item1, itemData2, null, true);
                                    pvOptions.setCyclic(false);
                                    pvOptions.setSelectOptions(0, 0);
                                    pvOptions.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        makeShortToast("连接服务器失败");
                    }
                });

    }


    /**
     * Builds the order from the screen state. MyApplication.reserveOrderBean gets the description
     * and parsed dates before the request; code, money, service type and discount are added only
     * on an ok response.
     */
    private void questionreward() {
        ReqCreateReserve req = new ReqCreateReserve();
        req.dnDoctorUserId = dnDoctorId;
        req.beginTime = beginTime;
        req.endTime = endTime;
        req.dnServiceType = mServiceType;
        req.desc = describe_edit.getText().toString().trim();
        req.orderType = orderType_reserve;
        req.dnMyIdentity = MyApplication.getInstance().myIdentity;
        req.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
        req.payChannel = payType;

        MyApplication.reserveOrderBean = new ReserveOrderBean();
        MyApplication.reserveOrderBean.msg = req.desc;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            MyApplication.reserveOrderBean.beginDate = format.parse(beginTime);
            MyApplication.reserveOrderBean.endDate = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "ordercreate",
                new TransToJson(req), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        // For this response the server message is shown and the payment popup
                        // opens with the response decoded as RespEndOrder, and submit is enabled
                        // again.
                        if (trans.hasNanPayReserve()) {
                            makeShortToast(trans.errMsg);
                            payOrderView.show(trans.toJavaObj(RespEndOrder.class));
                            submit_btn.setEnabled(true);
                        } else if (trans.isOk()) {
                            RespPaymentOrder respPaymentOrder = trans.toJavaObj(RespPaymentOrder.class);
                            MyApplication.respPaymentOrder = respPaymentOrder;
                            MyApplication.reserveOrderBean.code = TextUtils.StringValueOf(MyApplication.respPaymentOrder.order.dnOrderNo);
                            MyApplication.reserveOrderBean.money = MyApplication.respPaymentOrder.order.dnOrderAmount;
                            MyApplication.reserveOrderBean.serviceType = MyApplication.respPaymentOrder.order.dnServiceType;
                            MyApplication.reserveOrderBean.dnDiscount = MyApplication.respPaymentOrder.order.dnDiscount;

                            // With balance payment, or when the server sends no charge, the order
                            // counts as paid here; otherwise Pingpp.createPayment starts the
                            // external payment and its outcome returns through onActivityResult.
                            if ("yue".equals(payType) || respPaymentOrder.chargeJson == null) {
                                makeShortToast("订单支付成功");
                                Intent intent = new Intent(ReserveActivity.this, ReserveResultActivity.class);
                                intent.putExtra(INTENT_FROM_KEY, fromType);
                                startActivity(intent);
                                resetStatus();
                                if (fromType == FROM_CHATACTIVITY) {

                                    finish();
                                }
                            } else {
                                Pingpp.createPayment(ReserveActivity.this, respPaymentOrder.chargeJson, "qwallet123456789");
                            }
                        } else {
                            // This error code opens RechargeActivity instead of showing the server
                            // message.
                            if (trans.errCode == -47) {//余额不足
                                ReserveActivity.this.openActivity(RechargeActivity.class);
                            } else {
                                makeShortToast(trans.errMsg);
                            }
                            submit_btn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        makeShortToast("连接服务器失败");
                        submit_btn.setEnabled(true);
                    }
                });
    }

    /**
     * Returns the form to its empty state after a completed booking so another can be made here;
     * hour and the service type are kept, but submit still refuses because beginTime and endTime
     * are empty.
     */
    private void resetStatus() {
        submit_btn.setEnabled(true);
        start_time_txt.setText("00:00");
        start_time_txt.setTextColor(Color.parseColor("#BDBDBD"));
        end_time_txt.setText("00:00");
        end_time_txt.setTextColor(Color.parseColor("#BDBDBD"));
        fee_txt.setText("￥0.00元");
        describe_edit.setText("");
        beginTime = "";
        endTime = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 支付页面返回处理 */
        if (resultCode == RESULT_OK && requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only payment results with RESULT_OK are handled. When the payment popup is showing,
            // the outcome goes to it; otherwise a success follows the same path as a balance
            // payment.
            String result = data.getExtras().getString("pay_result");
        /* 处理返回值
         * "success" - 支付成功
         * "fail"    - 支付失败
         * "cancel"  - 取消支付
         */
        String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
        String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
            switch (result) {
                case "success":
                    makeShortToast("支付成功");
                    if (payOrderView.isPopup()) {
                        // A successful payment is the only point where the popup becomes
                        // cancelable.
                        payOrderView.setCancelable(true);
                        payOrderView.showResult(true);
                    } else {
                        Intent intent = new Intent(ReserveActivity.this, ReserveResultActivity.class);
                        intent.putExtra(INTENT_FROM_KEY, fromType);
                        startActivity(intent);
                        resetStatus();
                        if (fromType == FROM_CHATACTIVITY) {
                            finish();
                        }
                    }
                    break;
                case "cancel":
                    makeShortToast("您取消了支付");
                    if (payOrderView.isPopup()) {
                        payOrderView.payFail();
                    } else {
                        submit_btn.setEnabled(true);
                    }
                    break;
                case "fail":
                    makeShortToast("支付失败");
                    if (payOrderView.isPopup()) {
                        payOrderView.payFail();
                    } else {
                        submit_btn.setEnabled(true);
                    }
                    break;
            }
            // Submit is enabled again after any handled outcome, including a result string not
            // listed above.
            submit_btn.setEnabled(true);
        }
    }

    private int getTimeIndex(String value) {
        // Turns HH:mm into the index of the next half-hour slot of 48 per day: hour times 2 plus 1
        // from minute 30, then plus 1 unless that already gives 47. 09:40 gives 19 and returns 20;
        // 23:10 gives 46 and returns 47; 23:50 gives 47 and stays 47.
        String[] time = value.split(":");
        int hour = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);
        int index = hour * 2 + (int) (minute / 30f);
        if (index < 47) {
            index += 1;
        }
        return index;
    }

    @Override
    public void onBackPressed() {
        // While the payment popup is showing, back does nothing at all; otherwise an open picker
        // is closed first and only then does the screen go back.
        if (!payOrderView.isPopup()) {
            if (pvOptions != null && pvOptions.isPopup()) {
                pvOptions.dismiss();
            } else if (pvServiceTypeOptions != null && pvServiceTypeOptions.isPopup()) {
                pvServiceTypeOptions.dismiss();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the global still refers to this instance, so a popup published by a
        // newer ReserveActivity is not dropped.
        if (MyApplication.sPayOrderView == payOrderView) {
            MyApplication.sPayOrderView = null;
        }
        super.onDestroy();
    }

}
