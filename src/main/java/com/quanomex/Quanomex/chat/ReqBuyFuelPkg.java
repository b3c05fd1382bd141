/*
 * A request bean for buying a package. It carries a target user id, a channel string and a can-pay
 * flag, plus two identity ints. It extends ReqBase and also implements IRespDataTransPacket.
 */
package com.quanomex.Quanomex.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

public class ReqBuyFuelPkg extends ReqBase implements IRespDataTransPacket {
    /**
     * These are the values for dnCanPay: 1 means it can pay, 0 means it cannot.
     */
    public static final int CANPAY_YES = 1;
    public static final int CANPAY_NO = 0;
    public int dnDirUserId;
    public int dnAgainstIdentity;
    public int dnMyIdentity;
    public String dnChannel;
    public int dnCanPay;
    public int getDnCanPay() {
        return dnCanPay;
    }
    /**
     * The getter and setter named for DoctorId read and write dnDirUserId.
     */
    public int getDnDoctorId() {
        return dnDirUserId;
    }

    public void setDnDoctorId(int dnDirUserId) {
        this.dnDirUserId = dnDirUserId;
    }

    public String getDnChannel() {
        return dnChannel;
    }

    public void setDnChannel(String dnChannel) {
        this.dnChannel = dnChannel;
    }

    public void setDnCanPay(int dnCanPay) {
        this.dnCanPay = dnCanPay;
    }

    /**
     * Leaves dnAgainstIdentity and dnMyIdentity at 0.
     */
    public ReqBuyFuelPkg(int dnDirUserId, String dnChannel, int dnCanPay) {
        this.dnDirUserId = dnDirUserId;
        this.dnChannel = dnChannel;
        this.dnCanPay = dnCanPay;
    }

    public ReqBuyFuelPkg() {
    }
}
