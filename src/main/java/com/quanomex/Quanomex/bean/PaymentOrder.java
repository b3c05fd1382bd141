/*
 * Holds one payment order record as public fields. toString returns those fields as a JSON string
 * through fastjson, so printing or concatenating the object shows its values rather than the
 * default class and hash text.
 */
package com.quanomex.Quanomex.bean;

import com.alibaba.fastjson.JSON;

public class PaymentOrder {

    public int dnOrderType;

    public String dnNickname;//用户昵称
    public int dnOrderAmount;
    public String dnDescription;
    public int dnRateStatus;//默认为1 已评价为2
    public String dnTransferId;
    public long id;
    public int dnServiceType;
    public int dnAmountSettle;
    public int dnStatus;//订单状态
    public String dnOrderNo;
    public String dnTransactionNo;
    public String dnChannel;
    public int dnDoctorUserId;
    public int dnAmount;
    public double dnDiscount;//折扣
    public int dnUserId;//订单用户编号

    private final String TAG = this.getClass().getSimpleName();

    @Override
    public String toString() {
        String jsonString = JSON.toJSONString(this);
        return jsonString;
    }

}
