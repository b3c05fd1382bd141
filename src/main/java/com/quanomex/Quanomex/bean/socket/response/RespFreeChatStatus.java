package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

//这个命令的用途是返回免费聊天的状态

public class RespFreeChatStatus implements IRespDataTransPacket {


    /**
     * int: 用户id
     */
    public int dnUserId;


    /**
     * 1 代表已经可以开始聊天
     * 2 代表“等对方加你好友”
     */
    public int dnState;

    /**
     * int: 我的身份
     */
    public int dnMyIdentity;

    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;
}
