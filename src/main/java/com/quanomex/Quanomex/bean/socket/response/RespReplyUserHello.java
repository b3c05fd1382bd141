package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

/**
 * applyUserId is the requester and respUserId the replier; agree has no named values here.
 */
public class RespReplyUserHello implements IRespDataTransPacket {

    /**
     * 	好友的验证
     * 	int
     */
    public int agree;

    /**
     * 	我的身份
     * 	int
     */
    public int dnMyIdentity;

    /**
     * 对方身份标识
     * 	int
     */
    public int dnAgainstIdentity;

    /**
     * 	申请的人 的用户id
     * 	int
     */
    public int applyUserId;


    /**
     * 内容
     * 	  String
     */
    public String content;

    /**
     * 	回复的人的用户id
     * 	int
     */
    public int respUserId;
}
