/*
 * Socket response for an invitation, carrying both sides' identity codes and the inviting user's
 * id.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

public class ResRecorder implements IRespDataTransPacket {

    /**
     * int: 我的身份
     */
    public int dnMyIdentity;

    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;

    /**
     * int: 邀请人的用户id
     */
    public int dnReqUserId;



}
