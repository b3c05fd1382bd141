/*
 * End-of-call summary packet that fastjson fills from the socket message. The helper methods turn
 * amounts, held as integers in hundredths, into display strings ending in 元. needPay decides the
 * colour that updateDiff applies before it writes the signed difference, and the discount when
 * below 1, into a TextView.
 */
package com.quanomex.Quanomex.bean.socket.response;

import android.graphics.Color;
import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.math.BigDecimal;
import java.text.DecimalFormat;

//这个命令的用途是 结束通话时 返回的结束界面的信息

public class RespEndOrder implements IRespDataTransPacket {


    /**
     * 	订单id
     *   long
     */
    public long dnOrderId;

    /**
     * 	名称
     *   string
     */
    public String dnName;

    /**
     * 	总时长  消耗时间
     *   int
     */
    public int dnMinutes;

    /**
     * 	 订单金额
     *   int
     */
    public int dnTotal;

    /**
     * 	已支付金额（预计支付）
     *   int
     */
    public int dnPaid;

    /**
     * 	结束时间
     *   long
     */
    public long dnEdTime;

    /**
     * 	开始时间
     *   long
     */
    public long dnBgTime;

    /**
     * 	需要补交的差价
     *   int
     */
    public int dnDiff;

    /**
     * 	折扣
     *   	double
     */
    public double dnDiscount;

    /**
     * 	订单编号
     *    string
     */
    @JSONField(name = "dnOrderNo")
    public String dnOrderNumber;

    /**
     * 	辅导员用户id
     *    int
     */
    public int dnDoctorId;

    /**
     * 	我的身份
     *    int
     */
    public int dnMyIdentity;

    /**
     * 对方的身份
     *    int
     */
    public int dnAgainstIdentity;

    /**
     * True only for a negative dnDiff; zero or a positive difference returns false.
     */
    public boolean needPay() {
        return dnDiff < 0;
    }


    public String getOrderNumber() {
        return dnOrderNumber;
    }

    /**
     * Minutes are appended as they are, so 45 becomes 45分钟.
     */
    public String getOrderTime() {
        return dnMinutes + "分钟";
    }

    public String getOrderCost() {

        // Divides as float, then appends a 0 so that one-decimal results reach two places. For
        // example, 1250 gives 12.5 and then 12.50, while 1234 gives 12.34 and then 12.340, which
        // the next step trims.
        String money = ((float)dnTotal / 100) + "0";
        // Drops the padding 0 only when more than two digits follow the point. In 12.340 the point
        // is at index 2 and the length is 6, so 5 < 6 and one character goes.
        if (money.indexOf(".") + 3 < money.length()) {
            money = money.substring(0, money.length() - 1);
        }
        return money + "元";
    }

    public String getOrderDeposit() {
        // valueOf with scale 2 always yields two decimals (1250 becomes 12.50, 5 becomes 0.05), so
        // the appended 0 is always the one trimmed next.
        String money = BigDecimal.valueOf(dnPaid, 2).toPlainString() + "0";
        if (money.indexOf(".") + 3 < money.length()) {
            money = money.substring(0, money.length() - 1);
        }
        return money + "元";
    }

    public String getOrderDiff() {
        // Uses the absolute value, so -350 and 350 both show 3.50元; the sign is dropped here,
        // unlike in updateDiff.
        String money = BigDecimal.valueOf(Math.abs(dnDiff), 2).toPlainString() + "0";
        if (money.indexOf(".") + 3 < money.length()) {
            money = money.substring(0, money.length() - 1);
        }
        return money + "元";
    }

    /**
     * Changes a TextView, so it must run on the Android UI thread. A negative difference is shown
     * in red, anything else in green.
     */
    public void updateDiff(TextView tvDiff) {
        DecimalFormat df2 = new DecimalFormat("0.0");
        if (needPay()) {
            tvDiff.setTextColor(Color.parseColor("#f96268"));
        } else {
            tvDiff.setTextColor(Color.parseColor("#93E9C0"));
        }
        // Keeps dnDiff's sign, so -350 becomes -3.50 and 350 becomes 3.50.
        String money = BigDecimal.valueOf(dnDiff, 2).toPlainString() + "0";
        if (money.indexOf(".") + 3 < money.length()) {
            money = money.substring(0, money.length() - 1);
        }
        if(money.contains("+")){
            money.replace("+","");
        }
        // A discount below 1 is shown in tenths, so 0.85 × 10 formats as 8.5 and the text reads
        // -3.50元 (8.5折). A discount of 0 also takes this branch and shows 0.0折.
        if (dnDiscount < 1) {
            tvDiff.setText(money + "元 (" +df2.format(dnDiscount * 10) +"折)" );
        } else {
            tvDiff.setText(money + "元");
        }
    }

}
