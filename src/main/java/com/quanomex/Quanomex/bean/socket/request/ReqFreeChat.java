/*
 * Request payload switching free chat for a user; both constructors that take an id copy it into
 * dnUserId and dnDoctorId alike, and the full one maps the boolean to dnAction 1 or 0.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

/**
 * 免费聊天
 */
public class ReqFreeChat implements ISetDataTransPacket {

    /**
     * This form leaves both identities and dnOrderId at 0.
     */
    public ReqFreeChat(int dnDoctorId, int dnAction) {
        this.dnUserId = dnDoctorId;
        this.dnDoctorId = dnDoctorId;
        this.dnAction = dnAction;
    }

    public ReqFreeChat() {
    }

    public ReqFreeChat(int dnUserId, int dnMyIdentity, int dnAgainstIdentity, boolean freeChat, long dnOrderId) {
        this.dnUserId = dnUserId;
        this.dnDoctorId = dnUserId;
        this.dnAction = freeChat ? 1 : 0;

        this.dnMyIdentity = dnMyIdentity;
        this.dnAgainstIdentity = dnAgainstIdentity;
        this.dnOrderId = dnOrderId;
    }


    public int dnDoctorId;
    public int dnAction; //0：停止，1：允许
    public int dnUserId;
    public int dnMyIdentity;
    public int dnAgainstIdentity;
    public long dnOrderId;
}
