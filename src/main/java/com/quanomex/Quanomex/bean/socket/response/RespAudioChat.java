/*
 * Packet for an emergency voice call request. It inherits both identity codes from
 * RespMyAgainstBase and adds a service type, host and serving user ids, a description and a public
 * matching flag. getPid ties it to the USER_VOICE_ASK command.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.Constants.SocketCommandType;

import java.io.Serializable;

/**
 * 服务端广播紧急呼叫
 */

public class RespAudioChat extends RespMyAgainstBase implements Serializable {

    /**
     * Public field with no accessor, unlike the private fields below; it defaults to false.
     */
    public boolean isMatching;

    /**
     * int: 服务类型
     */
    private int dnServiceType;

    /**
     * Fixed command id; each call packet on the same base returns its own USER_VOICE_ constant
     * here.
     */
    public int getPid() {
        return SocketCommandType.USER_VOICE_ASK;
    }

    public int getDnServiceType() {
        return dnServiceType;
    }

    public void setDnServiceType(int dnServiceType) {
        this.dnServiceType = dnServiceType;
    }
    /**
     * int: 紧急呼叫发起方的用户id
     */
    private int dnHostUserId;

    /**
     * int: 紧急呼叫提供服务的 api用户id
     */
    private int dnDirUserId;


    /**
     * string：描述
     */
    private String dnDesc;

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

    /**
     * Returns null when no description was set.
     */
    public String getDnDesc() {

        return dnDesc;
    }

    public void setDnDesc(String dnDesc) {
        this.dnDesc = dnDesc;
    }
}
