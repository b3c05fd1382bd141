/*
 * Request payload holding a user, an action taken from the three constants and the identity pair.
 * The four-argument constructor stores dnAction as given and leaves dnExt at 0, so set dnExt
 * separately.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqReplyInviteRenewals implements ISetDataTransPacket {
    public ReqReplyInviteRenewals() {
    }

    public ReqReplyInviteRenewals(int dnDirUserId, int dnAction, int dnMyIdentity, int dnAgainstIdentity) {
        this.dnDirUserId = dnDirUserId;
        this.dnAction = dnAction;
        this.dnMyIdentity = dnMyIdentity;
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

    public static final int AGGREE = 1;
    public static final int REFUSE = 0;
    public static final int FREE_CHAT = 2;
    public int dnDirUserId;
    public int dnAction; //0, 拒绝，1， 同意，2，免费聊天
    public int dnMyIdentity;
    public int dnAgainstIdentity;
    public int dnExt;

}
