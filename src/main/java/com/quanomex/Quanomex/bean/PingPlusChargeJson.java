/*
 * Holds one payment charge record with its id, amounts, currency, channel, paid and refunded flags
 * and text fields. It implements Serializable, and toString renders the public fields as JSON
 * through fastjson.
 */
package com.quanomex.Quanomex.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class PingPlusChargeJson implements Serializable{

    public String id;
    public long created;
    public String clientIp;
    public String orderNo;
    public long timeExpire;
    public String body;
    public int amountSettle;
    public String refunds;
    public String credential;
    public int amountRefunded;
    public String app;
    public int amount;
    public String currency;
    public boolean paid;
    public String object;
    public String livemode;
    public String channel;
    public boolean refunded;
    public String extra;
    public String metadata;
    public String subject;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
