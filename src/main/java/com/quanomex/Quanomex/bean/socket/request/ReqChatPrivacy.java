/*
 * Request payload setting privacy for a user; the full constructor maps the boolean to dnAction 1
 * or 0 and also carries both identities and an order id.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

/**
 * 隐私保护
 */
public class ReqChatPrivacy implements ISetDataTransPacket {


    public ReqChatPrivacy() {
    }

    /**
     * This form leaves both identities and dnOrderId at 0.
     */
    public ReqChatPrivacy(int dnDoctorId, int dnAction) {
        this.dnDoctorId = dnDoctorId;
        this.dnAction = dnAction;
    }

    public ReqChatPrivacy(int dnDoctorId, boolean chatPrivacy, int dnMyIdentity, int dnAgainstIdentity, long dnOrderId) {
        this.dnDoctorId = dnDoctorId;
        this.dnAction = chatPrivacy ? 1 : 0;

        this.dnMyIdentity = dnMyIdentity;
        this.dnAgainstIdentity = dnAgainstIdentity;
        this.dnOrderId = dnOrderId;
    }

    public int dnDoctorId;
    public int dnAction; //0：关闭，1：开通
    public int dnMyIdentity;
    public int dnAgainstIdentity;
    public long dnOrderId;
}
