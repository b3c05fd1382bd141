/*
 * Socket request carrying a doctor user id and two identity codes. The empty constructor leaves
 * all three at zero.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqShowBuyFuelPkg implements ISetDataTransPacket {

    /**
     * int: 医生用户id
     */
    public int dnDoctorId;

    /**
     * int: 我的身份
     */
    public int dnMyIdentity;

    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;

    public ReqShowBuyFuelPkg() {

    }

    /**
     * 构造器
     */
    public ReqShowBuyFuelPkg(int againstUserId, int imIdelntity, int againstIdentity) {
        // The againstUserId argument is stored as the doctor id.
        this.dnDoctorId = againstUserId;
        this.dnMyIdentity = imIdelntity;
        this.dnAgainstIdentity = againstIdentity;
    }
}
