/*
 * Request payload with a target user, the identity pair and a count of seconds; the three-argument
 * constructor leaves dnSeconds at 0, so set it afterward when needed.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqInviteRenewals implements ISetDataTransPacket {
    public ReqInviteRenewals() {
    }

    public ReqInviteRenewals(int dnDirUserId, int dnMyIdentity, int dnAgainstIdentity) {
        this.dnDirUserId = dnDirUserId;
        this.dnMyIdentity = dnMyIdentity;
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

    public int dnDirUserId;
    public int dnMyIdentity;
    public int dnAgainstIdentity;
    public int dnSeconds;

}
