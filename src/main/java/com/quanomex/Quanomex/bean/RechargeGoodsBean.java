/*
 * Describes a recharge option, with the price in hundredths and the discount in tenths, and
 * formats both for display.
 */
package com.quanomex.Quanomex.bean;

import com.gardeno.tool.TextUtils;

import java.math.BigDecimal;

public class RechargeGoodsBean {

    public int dnChargeId;
    public int dnPrice;
    public int dnDiscount;
    public boolean selected = false;


    public String getDetail(){
        // 85 gives 8.5 followed by the suffix text; 80 gives 8.0.
        return (float)dnDiscount/10+"折优惠";
    }

    public String getPayAmount(){

        // 1999 becomes "19.99" plus "0", giving "19.990"; the check below then removes that extra
        // zero.
        String translateRmb = BigDecimal.valueOf(dnPrice, 2).toPlainString()+"0";

        if (translateRmb.indexOf(".")+3<translateRmb.length()){
            translateRmb = translateRmb.substring(0,translateRmb.length()-1);
        }

        return TextUtils.StringValueOf(translateRmb);
    }
}
