/*
 * Socket response saying whether a greeting message may be sent to a user. dnState holds one of
 * the constants below.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

//是否可以发送 你好，我想向您咨询一些事情

public class RespCanChatHi implements IRespDataTransPacket {

    /**
     * The constants take the values 0, 1 and 3; 2 has no name here.
     */
    public static final int STATE_SAYHI_NO  = 0;
    public static final int STATE_SAYHI_YES  = 1;
    public static final int STATUS_CROSS = 3;


    /**
     * int: 查询改变用户的用户 id
     */
    public int dnDirUserId;


    /**
     * int: 是否能发 打招呼的消息
     */
    public int dnState;


}
