/*
 * Emergency call packet with public host and other-user ids over the inherited identity codes;
 * getPid returns USER_VOICE_BUSY.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.Constants.SocketCommandType;

/**
 * 接听紧急呼叫
 */

public class RespMoreAudioChat extends RespMyAgainstBase {

    /**
     * 紧急呼叫发起方的用户id
     * int
     */
    public int dnHostUserId;


    public int dnDirUserId;

    public int getPid() {
        return SocketCommandType.USER_VOICE_BUSY;
    }


}
