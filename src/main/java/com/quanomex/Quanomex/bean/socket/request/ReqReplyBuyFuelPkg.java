/*
 * Request payload replying to a user with accept or refuse, plus both identities.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

/**
 * 回复加燃
 */
public class ReqReplyBuyFuelPkg implements ISetDataTransPacket {

    /**
     * Any positive action becomes 1 and zero or less becomes 0, e.g. 5 gives 1 and -1 gives 0.
     */
    public ReqReplyBuyFuelPkg(int dnDoctorId, int dnAction, int dnMyIdentity, int dnAgainstIdentity) {
        this.dnDoctorId = dnDoctorId;
        this.dnAction = dnAction > 0 ? 1 : 0;

        this.dnMyIdentity = dnMyIdentity;
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

    public ReqReplyBuyFuelPkg() {
    }

    public int dnDoctorId;
    public int dnAction;                   //0，拒绝，1，接受
    public int dnMyIdentity;
    public int dnAgainstIdentity;
}
