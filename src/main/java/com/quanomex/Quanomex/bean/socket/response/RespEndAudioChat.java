/*
 * Packet for ending an emergency voice call. It holds the host and serving user ids behind
 * accessors, on top of the inherited identity codes.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.Constants.SocketCommandType;

/**
 * 结束紧急呼叫
 */

public class RespEndAudioChat extends RespMyAgainstBase {

    /**
     * Returns USER_VOICE_CLOSE, which tells this packet apart from cancel and the other call
     * packets.
     */
    public int getPid() {
        return SocketCommandType.USER_VOICE_CLOSE;
    }
    /**
     * int: 紧急呼叫发起方的用户id
     */
    private int dnHostUserId;

    /**
     * int: 紧急呼叫提供服务的 api用户id
     */
    private int dnDirUserId;


    public int getDnHostUserId() {
        return dnHostUserId;
    }

    public int getDnDirUserId() {
        return dnDirUserId;
    }


    public void setDnHostUserId(int dnHostUserId) {
        this.dnHostUserId = dnHostUserId;
    }

    public void setDnDirUserId(int dnDirUserId) {
        this.dnDirUserId = dnDirUserId;
    }


}
