/*
 * Shows the result of a finished reservation. It reads the order held in
 * MyApplication.reserveOrderBean and writes its time span, code, price, message and service type
 * into the layout. The intent extra read in onCreate decides where the result back button goes.
 * From the chat flow it just closes the screen; otherwise it raises
 * MyApplication.closeFromReserveResult and opens the main screen. reserveOrderBean must already be
 * filled before this screen starts, because initView reads it directly.
 */
package com.quanomex.Quanomex.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.mine.GuiderScheduleActivity;
import com.quanomex.Quanomex.mine.OrderActivity;
import com.gardeno.tool.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReserveResultActivity extends BaseActivity {

    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_result);
        // Origin of this screen, compared against ReserveActivity.FROM_CHATACTIVITY; it is 0 when
        // the intent carries no such extra.
        fromType = getIntent().getIntExtra("intent_from_key", 0);
        // Cleared on every entry, so the flag is true only after this screen's result back button
        // has sent the user to the main screen.
        MyApplication.closeFromReserveResult = false;
        initView();
    }

    @Override
    protected void initView() {

        TextView date = (TextView) findViewById(R.id.reserve_result_date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String dateStr = sdf.format(MyApplication.reserveOrderBean.beginDate);
        sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The end is printed as hour and minute only, after a dash, so the calendar date shown
        // comes from the begin time alone.
        dateStr = dateStr + "-" + sdf.format(MyApplication.reserveOrderBean.endDate);
        date.setText(dateStr);

        TextView code = (TextView) findViewById(R.id.reserve_result_code);
        code.setText(MyApplication.reserveOrderBean.code);

        TextView money = (TextView) findViewById(R.id.reserve_result_money);
        DecimalFormat df = new DecimalFormat("0.0");
        // A discount below 1.0 is shown after the amount as a tenths figure: 0.8 times 10 gives
        // 8.0, which the 0.0 pattern formats as "8.0", giving "元 (8.0折)". A value of 1.0 or more
        // shows only the amount.
        if (MyApplication.reserveOrderBean.dnDiscount < 1.0) {
            money.setText(getMoney(MyApplication.reserveOrderBean.money)
                    + "元 (" + df.format(MyApplication.reserveOrderBean.dnDiscount * 10) + "折)");
        } else {
            money.setText(getMoney(MyApplication.reserveOrderBean.money) + "元");
        }

        TextView msg = (TextView) findViewById(R.id.reserve_result_msg);
        // An empty message is replaced by the placeholder "空".
        msg.setText(TextUtils.isEmpty(MyApplication.reserveOrderBean.msg) ? "空"
                : MyApplication.reserveOrderBean.msg);

        TextView type = (TextView) findViewById(R.id.reserve_result_type);
        type.setText(UserInfo.getServiceString(MyApplication.reserveOrderBean.serviceType));

        findViewById(R.id.reserve_result_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from chat, the screen only closes and returns to the screen below it in
                // the stack.
                if (fromType == ReserveActivity.FROM_CHATACTIVITY) {
                    finish();
                }else{
                    MyApplication.closeFromReserveResult = true;
                    Intent mainIntent = new Intent(ReserveResultActivity.this, MainFragmentActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.reserve_result_2_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppConfig.userBean.isUser() picks the target: users go to OrderActivity, others
                // to GuiderScheduleActivity.
                if (AppConfig.userBean.isUser()) {
                    openActivity(OrderActivity.class);
                } else {
                    openActivity(GuiderScheduleActivity.class);
                }
            }
        });

    }

    /**
     * Amounts are held in hundredths of the shown unit: 1250 divided by 100f gives 12.5, which
     * TextUtils.StringValueOf then turns into text.
     */
    private String getMoney(int money) {
        return TextUtils.StringValueOf(money / 100f);
    }
}
