/*
 * Packet prompting purchase of a package. getAmount formats the fee for display, and canBuy checks
 * how old dnTime is against a five-minute window.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 显示购买套餐
 */

public class RespShowBuyFuelPkg implements Serializable, IRespDataTransPacket {

    /**
     * int: 我的身份
     */
    public int dnMyIdentity;

    /**
     * int: 医生用户id
     */
    public int dnDoctorId;


    /**
     * long: 时间（毫秒）
     */
    public long dnTime;

    public String getAmount() {
        // Scale 2 turns 1500 into 15.00, and the appended 0 is always trimmed, so the result keeps
        // two decimals.
        String money = BigDecimal.valueOf(dnFee, 2).toPlainString() + "0";
        if (money.indexOf(".") + 3 < money.length()) {
            money = money.substring(0, money.length() - 1);
        }
        return money + "元";
    }

    /**
     * int: 让患者支付的钱
     */
    public int dnFee;

    // 距 dnTime 不足5分钟时可以购买
    public boolean canBuy() {
        // Milliseconds elapsed since dnTime; 300000 is five minutes, so 299999 returns true and
        // 300000 false. A future dnTime gives a negative value and also returns true.
        Long allTime = System.currentTimeMillis() - dnTime;
        return allTime < 60 * 5 * 1000 ? true : false;
    }

    /**
     * 对方的身份
     * Int
     */
    public int dnAgainstIdentity;


}
