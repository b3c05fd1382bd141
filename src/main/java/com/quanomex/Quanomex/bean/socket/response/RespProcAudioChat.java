/*
 * Packet for handling an emergency call. It adds the call's chat id and the host and serving user
 * ids, all private behind accessors, to the inherited identity codes; getPid returns
 * USER_VOICE_ACTION.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.Constants.SocketCommandType;

/**
 * 处理紧急呼叫
 */

public class RespProcAudioChat extends RespMyAgainstBase {

    public int getPid() {
        return SocketCommandType.USER_VOICE_ACTION;
    }

    /**
     * long: 紧急呼叫的chatId
     */
    private long dnAudioChatId;

    /**
     * int: 紧急呼叫发起方的用户id
     */
    private int dnHostUserId;

    /**
     * int: 紧急呼叫提供服务的 api用户id
     */
    private int dnDirUserId;


    /**
     * The chat id is long, unlike the int user ids, so narrowing it to int could change its value.
     */
    public long getDnAudioChatId() {
        return dnAudioChatId;
    }

    public void setDnAudioChatId(long dnAudioChatId) {
        this.dnAudioChatId = dnAudioChatId;
    }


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
