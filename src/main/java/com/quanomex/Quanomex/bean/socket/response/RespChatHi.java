/*
 * Socket response reporting whether a greeting was placed in the other side's chat room.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

public class RespChatHi implements IRespDataTransPacket {

    //发送你好，我想向你咨询一些事情失败
    public static final int STATE_FAIL  = 0;
    //发送你好，我想向你咨询一些事情成功
    public static final int STATE_SUCCESS = 1;

    /**
     * 	int: 这条打招呼的消息放入对方聊天室的状态
     * 	0发送，放入失败
     * 	1发送，放入成功
     */
    public int dnState;

    /**
     * True only for 1; 0 and any other value count as failure.
     */
    public boolean isOk(){
        return dnState == STATE_SUCCESS;
    }

}
