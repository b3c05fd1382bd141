/*
 * Request payload holding a user id with my identity and the other side's; the empty constructor
 * leaves all three at 0 for later filling.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

/**
 * 免费聊天的状态
 */
public class ReqFreeChatStatus implements ISetDataTransPacket {

    public ReqFreeChatStatus(int dnUserId, int dnMyIdentity, int dnAgainstIdentity) {
        this.dnUserId = dnUserId;
        this.dnMyIdentity = dnMyIdentity;
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

    public ReqFreeChatStatus() {
    }

    public int dnUserId;
    public int dnMyIdentity;    // 我的身份

    public int dnAgainstIdentity; // 对方的身份
}
