package com.quanomex.Quanomex.order;

import com.alibaba.fastjson.annotation.JSONField;
import com.gardeno.tool.TextUtils;

import java.math.BigDecimal;

public class RespOrderRefund {
    //dnCancelTime	订单取消时间，默认为0
    //dnRefuseTime	拒单时间，默认为0
    //dnCancelReason	取消原因，默认为""
    //dnRefuseReason	拒绝原因，默认为""
    //dnRefundMoney	退款金额，单位：分

    public long dnCancelTime=0;
    public long dnRefuseTime=0;
    public String dnCancelReason = "";
    @JSONField(name = "dnReason")
    public String dnRefuseReason = "";
    public int dnRefundMoney;

    /**
     * Counted as a user cancel unless there is both a refuse time and a refuse reason.
     */
    public boolean isUserCancel() {
        return dnRefuseTime == 0 || TextUtils.isEmpty(dnRefuseReason);
    }

    public String getRefundAmount() {
        // dnRefundMoney is in fen. 1250 gives "12.50"+"0" = "12.500", which is trimmed to "12.50";
        // 1234 gives "12.34".
        String money ="￥"+ BigDecimal.valueOf(dnRefundMoney, 2).toPlainString() + "0";
        if (money.indexOf(".") + 3 < money.length())
            money = money.substring(0, money.length() - 1);
        return money + "元";
    }
}
