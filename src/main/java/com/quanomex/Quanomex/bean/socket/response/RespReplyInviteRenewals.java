/*
 * Reply to a chat-extension invitation. dnExt equal to 1 means chatting can continue, and
 * dnDirUserId names the initiating user. Fields are public and also have accessors.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

//邀请续聊的答复

public class RespReplyInviteRenewals implements IRespDataTransPacket {


    /**
     * int: 我的身份
     */
    public int dnMyIdentity;

    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;


    /**
     * int:  数值为1时，可继续聊天
     */
    public int dnExt;

    /**
     * int: 主动方的的用户id
     */
    public int dnDirUserId;

    /**
     * int: 是否可继续
     */
    public int dnCanGoOn;


    public int getDnExt() {
        return dnExt;
    }

    public void setDnExt(int dnExt) {
        this.dnExt = dnExt;
    }

    public int getDnDirUserId() {
        return dnDirUserId;
    }

    public void setDnDirUserId(int dnDirUserId) {
        this.dnDirUserId = dnDirUserId;
    }

    /**
     * Sets only dnExt and dnDirUserId; identities and dnCanGoOn stay zero.
     */
    public RespReplyInviteRenewals(int dnExt, int dnDirUserId) {
        this.dnExt = dnExt;
        this.dnDirUserId = dnDirUserId;
    }

    /**
     * Declared explicitly because the two-argument constructor removes Java's implicit no-argument
     * one.
     */
    public RespReplyInviteRenewals() {
    }

}
