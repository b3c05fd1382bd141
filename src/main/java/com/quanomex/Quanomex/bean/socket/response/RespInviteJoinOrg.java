package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

//服务端发来的邀请加入机构的消息

public class RespInviteJoinOrg implements IRespDataTransPacket {

    /**
     * 姓名
     * string
     */
    public String dnRealName;

    /**
     * 机构id
     * long
     */
    public long dnOrgId;

    /**
     * 展示的机构名称
     * string
     */
    public String dnOrgName;

}
