/*
 * Socket response carrying only a message mark string, which is null when absent.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

public class RespChatMsgStatus implements IRespDataTransPacket {

    /**
     * String：消息标记
     */
    public String dnMark;


}
