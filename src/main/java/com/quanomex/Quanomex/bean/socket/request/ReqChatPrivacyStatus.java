/*
 * Request payload holding a target user and the identity pair; the no-argument constructor leaves
 * all three at 0, to be filled in later.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

/**
 * 隐私保护状态
 */
public class ReqChatPrivacyStatus implements ISetDataTransPacket {

    public ReqChatPrivacyStatus(int dnDirId, int dnMyIdentity, int dnAgainstIdentity) {
        this.dnDirId = dnDirId;
        this.dnMyIdentity = dnMyIdentity;
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

    public ReqChatPrivacyStatus() {
    }

    public int dnDirId;
    public int dnMyIdentity;
    public int dnAgainstIdentity;

}
