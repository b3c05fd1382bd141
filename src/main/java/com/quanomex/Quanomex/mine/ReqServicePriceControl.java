/*
 * Price and on/off state for one service, sent as JSON through fastjson; isEnabled is kept out of
 * the JSON by its annotation.
 */
package com.quanomex.Quanomex.mine;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ReqServicePriceControl implements Serializable {
    /**
     * 服务价格
     */
    public int dnPrice = 0;
    /**
     * 服务状态；0=服务未打开，>0=服务打开
     */
    public int dnState = 0;

    public ReqServicePriceControl() {
    }

    /**
     * The state follows the price: a price of 50 gives state 1, and a price of 0 or below gives
     * state 0.
     */
    public ReqServicePriceControl(int price) {
        this.dnPrice = price;
        dnState = price > 0 ? 1 : 0;
    }

    public ReqServicePriceControl(int price, int state) {
        this.dnPrice = price;
        this.dnState = state;
    }

    @JSONField(serialize = false)
    public boolean isEnabled() {
        return dnState > 0;
    }

    /**
     * A bean with state 1 and price 0 counts as enabled, yet it still shows the closed label here,
     * since both values must be positive for the price to show.
     */
    public String showPrice() {
        return (dnState > 0 && dnPrice > 0) ? (dnPrice + "") : "关闭";
    }
}
