/*
 * Request payload holding a target user, an order id and the identity pair; the empty constructor
 * leaves each at 0 so the fields can be set afterward.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqChatTimer implements ISetDataTransPacket {

    public ReqChatTimer(int dirUserId, long dnOrderId, int dnMyIdentity, int dnAgainstIdentity) {
        this.dirUserId = dirUserId;
        this.dnOrderId = dnOrderId;
        this.dnMyIdentity = dnMyIdentity;
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

    public ReqChatTimer() {
    }

    public int dirUserId;
    public long dnOrderId;
    public int dnMyIdentity;
    public int dnAgainstIdentity;

}
