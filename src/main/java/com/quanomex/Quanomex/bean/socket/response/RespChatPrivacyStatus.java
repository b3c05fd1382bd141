package com.quanomex.Quanomex.bean.socket.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.util.Map;

//这个命令的用途是返回发送咨询按钮的状态

public class RespChatPrivacyStatus implements IRespDataTransPacket {

    /**
     * int: 我的身份
     */
    public int dnMyIdentity;
    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;

    /**
     * int: 对方的用户id
     */
    @JSONField(name = "dnDirId")
    public int dnDirId;

    /**
     * Map: 咨询按钮的状态
     */
    public Map<Integer, Integer> dnState;


}
