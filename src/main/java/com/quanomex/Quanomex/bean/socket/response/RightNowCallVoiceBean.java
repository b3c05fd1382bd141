package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.io.Serializable;

//来电语音的信息

public class RightNowCallVoiceBean implements IRespDataTransPacket, Serializable {


    /**
     * 服务类型
     * int
     */
    public int dnServiceType;


    /**
     * 对方身份
     * int
     */
    public int dnOoIden;

    /**
     * 对方的用户id
     * int
     */
    public int dnOoUserId;
    /**
     * 我的身份
     * int
     */
    public int dnOrIden;

    /**
     * 我的userId
     * int
     */
    public int dnOrUserId;

    /**
     * 订单id
     * 	int
     */
    public int orderId;
    /**
     * 描述
     *  	String
     */
    public String dnDesc;

}
