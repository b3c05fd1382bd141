package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

//查询可不可以更改计费方式的 类

public class RespMeteredStatus implements IRespDataTransPacket{

    /**
     * boolean: 是否可以点击
     */
    public boolean buttonCanActive;

    /**
     * int: 接单人用户id
     */
    public int dirUserId;


    /**
     * int: 我的身份
     */
    public int dnMyIdentity;

    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;

    /**
     * int: 订单 id
     */
    public int dnOrderId;

}
